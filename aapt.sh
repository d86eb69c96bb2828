#!/bin/sh
# Packages src/main/res for Robolectric with aapt. R.java (first commit) is the R class that is compiled, so every
# resource that res/ defines is pinned to its id there, and the build fails if aapt's table and R.java disagree.
set -e
r=src/main/java/com/valnenix/ebook/R.java res=src/main/res ids=target/res-ids/values
mkdir -p $ids target/r-check
awk -v res=$res '
BEGIN { print "<resources>" }
/public static final class [a-z]+ \{/ { type = $5; next }
/public static final int [A-Za-z0-9_]+=0x/ {
  split($5, kv, "="); name = kv[1]; id = kv[2]; sub(/;$/, "", id)
  if (type == "id") print "<item type=\"id\" name=\"" name "\"/>"
  else {
    tag = (type == "array") ? "(string-array|integer-array|array)" : type
    cmd = "ls " res "/" type "*/" name ".* 2>/dev/null; grep -Els \"<" tag " name=.?" name "[\\\"\\x27]\" " res "/values*/*.xml"
    found = ""; cmd | getline found; close(cmd)
    if (found == "") next
  }
  print "<public type=\"" type "\" name=\"" name "\" id=\"" id "\"/>"
}
END { print "</resources>" }' $r > $ids/public.xml
aapt package -f -m -M src/main/AndroidManifest.xml -S $res -S target/res-ids --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r-check -F target/resources.ap_
awk 'FNR == 1 { f++ } /public static final class [a-z]+ \{/ { t = $5 }
/public static final int [A-Za-z0-9_]+=0x/ { split($5, kv, "="); v = kv[2]; sub(/;$/, "", v); k = t "/" kv[1]
  if (f == 1) r[k] = v; else if (r[k] != v && !(t == "id" && !(k in r))) { print "aapt.sh: " k " is not " r[k] " as in R.java but " v; bad = 1 } }
END { exit bad }' $r target/r-check/com/valnenix/ebook/R.java
