#!/bin/sh
# The start: the app from its launcher in Robolectric (its host here) against the course server stand-in, up to the
# main screen; prints the texts on screen and writes target/start-phone.png, or target/start-pad.png with "pad".
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.screen="${1:-phone}"
