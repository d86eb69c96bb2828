#!/usr/bin/env python3
# Makes the placeholder files of the course server stand-in (stubs/server/files/): solid-colour PNG covers,
# banners, avatars and forum pictures, short WAV clips, a tiny hand-built H.264/MP4 clip, the course packages
# (.book = ZIP with content.xml and Resource/ at its root) and a placeholder APK, then writes the real package
# sizes into data.json (AndroidFileSize / AndroidPadFileSize). Standard library only; the output is the same on
# every run, so the committed files can be checked with `python3 make-files.py && git status`.
import json
import math
import os
import struct
import wave
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, "files")
FIXED_TIME = (2024, 1, 1, 0, 0, 0)


# ---------------------------------------------------------------- PNG

def png(w, h, pixel, alpha=False):
	"""PNG bytes of a w x h RGB image; pixel(x, y) -> (r, g, b), or (r, g, b, a) with alpha."""
	raw = bytearray()
	for y in range(h):
		raw.append(0)
		for x in range(w):
			raw.extend(pixel(x, y))

	def chunk(kind, data):
		body = kind + data
		return struct.pack(">I", len(data)) + body + struct.pack(">I", zlib.crc32(body) & 0xFFFFFFFF)

	return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6 if alpha else 2, 0, 0, 0))
			+ chunk(b"IDAT", zlib.compress(bytes(raw), 9)) + chunk(b"IEND", b""))


def hexrgb(s):
	s = s.lstrip("#")
	return tuple(int(s[i:i + 2], 16) for i in (0, 2, 4))


def lighter(c, f=0.45):
	return tuple(int(v + (255 - v) * f) for v in c)


def card(w, h, colour, band=True):
	"""Solid colour with a lighter frame and a band across the middle, so covers can be told apart."""
	c = hexrgb(colour)
	l = lighter(c)
	bw = max(2, min(w, h) // 12)

	def pixel(x, y):
		if x < bw or y < bw or x >= w - bw or y >= h - bw:
			return l
		if band and h * 2 // 5 <= y < h * 3 // 5:
			return l
		return c
	return png(w, h, pixel)


def disc(w, h, colour, bg="#FFFFFF"):
	"""A filled circle (avatars, quiz pieces)."""
	c, b = hexrgb(colour), hexrgb(bg)
	r = min(w, h) / 2 - 1

	def pixel(x, y):
		return c if (x - w / 2 + 0.5) ** 2 + (y - h / 2 + 0.5) ** 2 <= r * r else b
	return png(w, h, pixel)


def mark(w, h, colour, ok):
	"""A tick (ok) or a cross (error) on a transparent background."""
	c, b = hexrgb(colour) + (255,), (255, 255, 255, 0)

	def pixel(x, y):
		u, v = x / w, y / h
		if ok:
			on = (abs(v - (0.55 + (u - 0.2))) < 0.08 and 0.2 <= u <= 0.4) or (abs(v - (0.75 - (u - 0.4) * 0.9)) < 0.08 and 0.4 <= u <= 0.85)
		else:
			on = (abs(u - v) < 0.08 or abs(u + v - 1) < 0.08) and 0.15 <= u <= 0.85
		return c if on else b
	return png(w, h, pixel, True)


def panorama(w, h, colour, shift):
	"""A horizontal gradient with a vertical stripe; the 360-picture frames differ by where the stripe is."""
	c = hexrgb(colour)

	def pixel(x, y):
		if abs(x - shift * w) < w / 16:
			return (255, 255, 255)
		f = x / w
		return tuple(int(v * (0.6 + 0.4 * f)) for v in c)
	return png(w, h, pixel)


# ---------------------------------------------------------------- WAV

def wav_bytes(seconds, freq, rate=8000):
	import io
	buf = io.BytesIO()
	with wave.open(buf, "wb") as w:
		w.setnchannels(1)
		w.setsampwidth(2)
		w.setframerate(rate)
		n = int(seconds * rate)
		frames = bytearray()
		for i in range(n):
			env = min(1.0, i / 400, (n - i) / 400)
			frames.extend(struct.pack("<h", int(9000 * env * math.sin(2 * math.pi * freq * i / rate))))
		w.writeframes(bytes(frames))
	return buf.getvalue()


# ---------------------------------------------------------------- H.264 (I_PCM + P-skip) in MP4

class Bits:
	def __init__(self):
		self.bits = []

	def u(self, n, v):
		for i in range(n - 1, -1, -1):
			self.bits.append((v >> i) & 1)

	def ue(self, v):
		code = v + 1
		n = code.bit_length()
		self.u(n - 1, 0)
		self.u(n, code)

	def se(self, v):
		self.ue(2 * v - 1 if v > 0 else -2 * v)

	def align_zero(self):
		while len(self.bits) % 8:
			self.bits.append(0)

	def trailing(self):
		self.bits.append(1)
		self.align_zero()

	def bytes(self):
		assert len(self.bits) % 8 == 0
		out = bytearray()
		for i in range(0, len(self.bits), 8):
			v = 0
			for b in self.bits[i:i + 8]:
				v = (v << 1) | b
			out.append(v)
		return bytes(out)


def nal(header, rbsp):
	"""NAL unit with emulation-prevention bytes."""
	out = bytearray([header])
	zeros = 0
	for b in rbsp:
		if zeros >= 2 and b <= 3:
			out.append(3)
			zeros = 0
		out.append(b)
		zeros = zeros + 1 if b == 0 else 0
	return bytes(out)


def h264_clip(w_mbs, h_mbs, frames, idr_every, colours):
	sps = Bits()
	sps.u(8, 66)            # profile_idc: baseline
	sps.u(8, 0xC0)          # constraint_set0/1 (constrained baseline)
	sps.u(8, 30)            # level_idc 3.0
	sps.ue(0)               # seq_parameter_set_id
	sps.ue(0)               # log2_max_frame_num_minus4 -> frame_num has 4 bits
	sps.ue(2)               # pic_order_cnt_type 2 (output order = decoding order)
	sps.ue(1)               # max_num_ref_frames
	sps.u(1, 0)             # gaps_in_frame_num_value_allowed_flag
	sps.ue(w_mbs - 1)
	sps.ue(h_mbs - 1)
	sps.u(1, 1)             # frame_mbs_only_flag
	sps.u(1, 1)             # direct_8x8_inference_flag
	sps.u(1, 0)             # frame_cropping_flag
	sps.u(1, 0)             # vui_parameters_present_flag
	sps.trailing()
	pps = Bits()
	pps.ue(0)               # pic_parameter_set_id
	pps.ue(0)               # seq_parameter_set_id
	pps.u(1, 0)             # entropy_coding_mode_flag: CAVLC
	pps.u(1, 0)             # bottom_field_pic_order_in_frame_present_flag
	pps.ue(0)               # num_slice_groups_minus1
	pps.ue(0)               # num_ref_idx_l0_default_active_minus1
	pps.ue(0)               # num_ref_idx_l1_default_active_minus1
	pps.u(1, 0)             # weighted_pred_flag
	pps.u(2, 0)             # weighted_bipred_idc
	pps.se(0)               # pic_init_qp_minus26
	pps.se(0)               # pic_init_qs_minus26
	pps.se(0)               # chroma_qp_index_offset
	pps.u(1, 1)             # deblocking_filter_control_present_flag
	pps.u(1, 0)             # constrained_intra_pred_flag
	pps.u(1, 0)             # redundant_pic_cnt_present_flag
	pps.trailing()
	sps_nal, pps_nal = nal(0x67, sps.bytes()), nal(0x68, pps.bytes())

	samples, sync = [], []
	idr_id, frame_num = 0, 0
	for f in range(frames):
		s = Bits()
		if f % idr_every == 0:
			y0, cb, cr = colours[(f // idr_every) % len(colours)]
			frame_num = 0
			s.ue(0)         # first_mb_in_slice
			s.ue(7)         # slice_type: I (all slices)
			s.ue(0)         # pic_parameter_set_id
			s.u(4, frame_num)
			s.ue(idr_id)    # idr_pic_id
			s.u(1, 0)       # no_output_of_prior_pics_flag
			s.u(1, 0)       # long_term_reference_flag
			s.se(0)         # slice_qp_delta
			s.ue(1)         # disable_deblocking_filter_idc
			for mb in range(w_mbs * h_mbs):
				s.ue(25)    # mb_type I_PCM
				s.align_zero()
				mx, my = mb % w_mbs, mb // w_mbs
				for y in range(16):
					for x in range(16):
						# a soft diagonal ramp so the picture is not flat; never 0 (no start-code look-alikes)
						s.u(8, max(16, min(235, y0 + ((mx * 16 + x + my * 16 + y) % 48) - 24)))
				for _ in range(64):
					s.u(8, cb)
				for _ in range(64):
					s.u(8, cr)
			s.trailing()
			samples.append(nal(0x65, s.bytes()))
			sync.append(f + 1)
			idr_id += 1
		else:
			frame_num = (frame_num + 1) % 16
			s.ue(0)         # first_mb_in_slice
			s.ue(5)         # slice_type: P (all slices)
			s.ue(0)
			s.u(4, frame_num)
			s.u(1, 0)       # num_ref_idx_active_override_flag
			s.u(1, 0)       # ref_pic_list_modification_flag_l0
			s.u(1, 0)       # adaptive_ref_pic_marking_mode_flag
			s.se(0)         # slice_qp_delta
			s.ue(1)         # disable_deblocking_filter_idc
			s.ue(w_mbs * h_mbs)  # mb_skip_run: the whole picture repeats the previous one
			s.trailing()
			samples.append(nal(0x41, s.bytes()))
	return sps_nal, pps_nal, samples, sync


def box(kind, *parts):
	body = b"".join(parts)
	return struct.pack(">I", 8 + len(body)) + kind + body


def full(kind, version, flags, *parts):
	return box(kind, struct.pack(">I", (version << 24) | flags), *parts)


MATRIX = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)


def mp4(width, height, fps, seconds):
	frames = fps * seconds
	colours = [(81, 90, 240), (41, 240, 110), (145, 54, 34)]  # red, blue, green in YCbCr
	sps, pps, nals, sync = h264_clip(width // 16, height // 16, frames, fps, colours)
	samples = [struct.pack(">I", len(n)) + n for n in nals]
	timescale, delta = 1000, 1000 // fps
	duration = frames * delta
	avcc = box(b"avcC", bytes([1, sps[1], sps[2], sps[3], 0xFF, 0xE1]), struct.pack(">H", len(sps)), sps,
			b"\x01", struct.pack(">H", len(pps)), pps)
	avc1 = box(b"avc1", b"\x00" * 6, struct.pack(">H", 1), b"\x00" * 16, struct.pack(">HH", width, height),
			struct.pack(">II", 0x00480000, 0x00480000), b"\x00" * 4, struct.pack(">H", 1), b"\x00" * 32,
			struct.pack(">Hh", 0x18, -1), avcc)

	def moov(offset):
		stbl = box(b"stbl",
				full(b"stsd", 0, 0, struct.pack(">I", 1), avc1),
				full(b"stts", 0, 0, struct.pack(">III", 1, frames, delta)),
				full(b"stss", 0, 0, struct.pack(">I", len(sync)), b"".join(struct.pack(">I", s) for s in sync)),
				full(b"stsc", 0, 0, struct.pack(">IIII", 1, 1, frames, 1)),
				full(b"stsz", 0, 0, struct.pack(">II", 0, frames), b"".join(struct.pack(">I", len(s)) for s in samples)),
				full(b"stco", 0, 0, struct.pack(">II", 1, offset)))
		minf = box(b"minf", full(b"vmhd", 0, 1, b"\x00" * 8),
				box(b"dinf", full(b"dref", 0, 0, struct.pack(">I", 1), full(b"url ", 0, 1))), stbl)
		mdia = box(b"mdia",
				full(b"mdhd", 0, 0, struct.pack(">IIII", 0, 0, timescale, duration), struct.pack(">HH", 0x55C4, 0)),
				full(b"hdlr", 0, 0, b"\x00" * 4, b"vide", b"\x00" * 12, b"VideoHandler\x00"), minf)
		tkhd = full(b"tkhd", 0, 3, struct.pack(">IIIII", 0, 0, 1, 0, duration), b"\x00" * 8,
				struct.pack(">hhhh", 0, 0, 0, 0), MATRIX, struct.pack(">II", width << 16, height << 16))
		mvhd = full(b"mvhd", 0, 0, struct.pack(">IIII", 0, 0, timescale, duration), struct.pack(">IH", 0x10000, 0x100),
				b"\x00" * 10, MATRIX, b"\x00" * 24, struct.pack(">I", 2))
		return box(b"moov", mvhd, box(b"trak", tkhd, mdia))

	ftyp = box(b"ftyp", b"isom", struct.pack(">I", 512), b"isomiso2avc1mp41")
	head_len = len(ftyp) + len(moov(0)) + 8
	return ftyp + moov(head_len) + box(b"mdat", *samples)


# ---------------------------------------------------------------- course packages

BASIC_XML = """<?xml version="1.0" encoding="UTF-8"?>
<!-- 课程包示例一：文字、图片、音频、视频、遮盖卡片、弹出子页 -->
<Book name="快乐识字">
  <Page id="1" bg="bg_page1.png" music="" time="6000">
    <Control type="text" cid="1" x="40" y="24" w="560" h="60" text="快乐识字：日 月 山 水" fontsize="36" fontcolor="-16777216" fontname="宋体"/>
    <Control type="pic" cid="2" x="40" y="110" w="240" h="180" src="sun.png"/>
    <Control type="text" cid="3" x="320" y="120" w="280" h="120" text="太阳出来了，红红的像个大火球。" fontsize="24" fontcolor="-13421773" fontname="宋体"/>
    <Control type="voice" cid="4" x="40" y="330" w="200" h="60" src="read_ri.wav"/>
    <Control type="area" cid="5" x="480" y="330" w="120" h="100" win="100"/>
    <Control type="text" cid="6" x="470" y="430" w="150" h="40" text="点我看生字卡" fontsize="18" fontcolor="-5694429" fontname="宋体"/>
  </Page>
  <Page id="2" bg="bg_page2.png" time="3000">
    <Control type="text" cid="10" x="40" y="20" w="560" h="50" text="看一看：小动画" fontsize="30" fontcolor="-16777216" fontname="宋体"/>
    <Control type="video" cid="11" x="120" y="80" w="400" h="300" src="clip.mp4"/>
    <Control type="text" cid="14" x="60" y="405" w="220" h="50" text="答案：日出" fontsize="28" fontcolor="-5694429" fontname="宋体"/>
    <Control type="tags" cid="12" x="40" y="400" w="240" h="60" src="card_answer.png" color="-256"/>
    <Control type="text" cid="13" x="320" y="410" w="300" h="40" text="刮开黄色卡片看答案" fontsize="18" fontcolor="-16777216" fontname="宋体"/>
  </Page>
  <Page id="3" bg="bg_page3.png" time="3000" isend="1">
    <Control type="text" cid="20" x="40" y="40" w="560" h="60" text="读一读：山 水 日 月" fontsize="36" fontcolor="-16777216" fontname="宋体"/>
    <Control type="pic" cid="21" x="200" y="140" w="240" h="180" src="mountain.png"/>
    <Control type="voice" cid="22" x="40" y="380" w="200" h="60" src="read_shan.wav"/>
  </Page>
  <VPage id="100" bg="popup.png" w="320" h="240" x="" y="">
    <Control type="text" cid="30" x="16" y="12" w="288" h="40" text="生字卡：日" fontsize="28" fontcolor="-1" fontname="宋体"/>
    <Control type="pic" cid="31" x="110" y="70" w="100" h="100" src="sun.png"/>
    <Control type="text" cid="32" x="16" y="185" w="288" h="40" text="日字像太阳，组词：日出" fontsize="20" fontcolor="-1" fontname="宋体"/>
  </VPage>
</Book>
"""

QUIZ_XML = """<?xml version="1.0" encoding="UTF-8"?>
<!-- 课程包示例二：拖拽题、连线题、360度图片与热点、弹出子页（拖动的图片写在目标之后，画在目标之上） -->
<Book name="趣味数学">
  <Page id="1" bg="bg_quiz1.png" time="10000">
    <Control type="text" cid="1" x="40" y="20" w="560" h="50" text="拖一拖：把苹果放进篮子里" fontsize="30" fontcolor="-16777216" fontname="宋体"/>
    <Control type="pic" cid="4" x="420" y="100" w="180" h="140" src="basket_apple.png"/>
    <Control type="pic" cid="5" x="420" y="280" w="180" h="140" src="basket_pear.png"/>
    <Control type="pic" cid="2" x="60" y="120" w="120" h="120" src="apple.png"/>
    <Control type="pic" cid="3" x="60" y="290" w="120" h="120" src="pear.png"/>
    <TkQuestion cid1="2" cid2="4" okimg="ok.png" errorimg="err.png"/>
    <TkQuestion cid1="3" cid2="5" okimg="ok.png" errorimg="err.png"/>
    <Control type="touchfristpage" cid="6" x="0" y="0" w="40" h="40"/>
  </Page>
  <Page id="2" bg="bg_quiz2.png" time="10000">
    <Control type="text" cid="10" x="40" y="16" w="560" h="44" text="连一连：数量和数字" fontsize="28" fontcolor="-16777216" fontname="宋体"/>
    <Control type="pic" cid="11" x="40" y="90" w="140" h="100" src="two_dots.png"/>
    <Control type="pic" cid="12" x="40" y="280" w="140" h="100" src="three_dots.png"/>
    <Control type="pic" cid="13" x="460" y="90" w="140" h="100" src="num3.png"/>
    <Control type="pic" cid="14" x="460" y="280" w="140" h="100" src="num2.png"/>
    <Control type="linequestion" cid="20" x="40" y="90" w="140" h="100"/>
    <Control type="linequestion" cid="21" x="40" y="280" w="140" h="100"/>
    <Control type="linequestion" cid="22" x="460" y="90" w="140" h="100"/>
    <Control type="linequestion" cid="23" x="460" y="280" w="140" h="100"/>
    <LineQuestion cid1="20" cid2="23" okimg="ok.png" errorimg="err.png"/>
    <LineQuestion cid1="21" cid2="22" okimg="ok.png" errorimg="err.png"/>
  </Page>
  <Page id="3" bg="bg_quiz3.png" time="6000" isend="1">
    <Control type="text" cid="30" x="40" y="20" w="560" h="44" text="转一转：数一数房间里有几个球" fontsize="28" fontcolor="-16777216" fontname="宋体"/>
    <Control type="360pic" cid="31" x="80" y="90" w="480" h="360" src="room1.png,room2.png,room3.png" winstr="101,0,0"/>
  </Page>
  <VPage id="101" w="480" h="360">
    <Control type="area" cid="40" x="180" y="120" w="120" h="120" win="102"/>
  </VPage>
  <VPage id="102" bg="popup_quiz.png" w="320" h="200">
    <Control type="text" cid="41" x="16" y="16" w="288" h="40" text="答对了！一共有3个球" fontsize="26" fontcolor="-1" fontname="宋体"/>
    <Control type="pic" cid="42" x="120" y="80" w="80" h="80" src="ok.png"/>
  </VPage>
</Book>
"""


def book(path, xml, resources):
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
		def add(name, data):
			info = zipfile.ZipInfo(name, FIXED_TIME)
			info.compress_type = zipfile.ZIP_DEFLATED
			info.external_attr = 0o644 << 16
			z.writestr(info, data)
		add("content.xml", xml.encode("utf-8"))
		for name in sorted(resources):
			add("Resource/" + name, resources[name])


def write(rel, data):
	path = os.path.join(FILES, rel)
	os.makedirs(os.path.dirname(path), exist_ok=True)
	with open(path, "wb") as f:
		f.write(data)


def main():
	with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
		data = json.load(f)

	# covers (img/bk/<Img>), the extra preview pictures (PicArr), banners and category icons
	palette = ["#A91C23", "#E07B39", "#3D7EA6", "#5B9A4B", "#8E5EA2", "#C9A227", "#2E8B8B", "#B5485D"]
	for i, b in enumerate(data["Books"]):
		write("img/bk/" + b["Img"], card(120, 160, palette[i % len(palette)]))
		for j, p in enumerate(x for x in b.get("PicArr", "").split(",") if x):
			write("img/bk/" + p, card(160, 120, palette[(i + j + 3) % len(palette)], band=False))
	for i, b in enumerate(data["Banners"]):
		write("img/bk/" + b["Img"], card(320, 120, palette[(i * 3 + 1) % len(palette)]))
	for i, c in enumerate(data["Categories"]):
		if c.get("Img"):
			write("img/bk/" + c["Img"], disc(64, 64, palette[(i + 5) % len(palette)]))
	write("img/bk/icon.png", card(96, 96, "#A91C23"))
	# avatars
	for i, m in enumerate(data["Members"]):
		if m.get("UserIconAddr"):
			write("img/member/" + m["UserIconAddr"], disc(64, 64, palette[(i * 2 + 2) % len(palette)], "#EEEEEE"))
	write("img/member/default.png", disc(64, 64, "#999999", "#EEEEEE"))
	# forum pictures and voice clips named by the seeded posts
	for i, p in enumerate(data["ForumPosts"]):
		for name in (x for x in p.get("ImgList", "").split(",") if x):
			write("img/forum/" + name, card(240, 180, palette[(i + 4) % len(palette)], band=False))
		for name in (x for x in p.get("VoiceList", "").split(",") if x):
			write("img/forum/" + name, wav_bytes(1.5, 523))

	clip = mp4(64, 48, 10, 2)
	basic = {
		"bg_page1.png": card(64, 48, "#FFF4D6", band=False), "bg_page2.png": card(64, 48, "#E3F1FB", band=False),
		"bg_page3.png": card(64, 48, "#EAF6E3", band=False), "popup.png": card(80, 60, "#A91C23", band=False),
		"sun.png": disc(64, 64, "#F05A28"), "mountain.png": card(96, 72, "#5B9A4B"),
		"card_answer.png": card(96, 24, "#F2C200"),
		"read_ri.wav": wav_bytes(0.8, 440), "read_shan.wav": wav_bytes(0.8, 392), "clip.mp4": clip,
	}
	quiz = {
		"bg_quiz1.png": card(64, 48, "#FFF4D6", band=False), "bg_quiz2.png": card(64, 48, "#E3F1FB", band=False),
		"bg_quiz3.png": card(64, 48, "#EAF6E3", band=False), "popup_quiz.png": card(80, 50, "#3D7EA6", band=False),
		"apple.png": disc(48, 48, "#D7263D"), "pear.png": disc(48, 48, "#C9D627"),
		"basket_apple.png": card(72, 56, "#8B5A2B"), "basket_pear.png": card(72, 56, "#A0522D"),
		"two_dots.png": card(56, 40, "#8E5EA2"), "three_dots.png": card(56, 40, "#2E8B8B"),
		"num2.png": card(56, 40, "#E07B39"), "num3.png": card(56, 40, "#C9A227"),
		"ok.png": mark(48, 48, "#2E9E44", True), "err.png": mark(48, 48, "#D7263D", False),
		"room1.png": panorama(160, 120, "#6C8EBF", 0.2), "room2.png": panorama(160, 120, "#6C8EBF", 0.5),
		"room3.png": panorama(160, 120, "#6C8EBF", 0.8),
	}
	book(os.path.join(FILES, "book", "hanzi-qimeng.book"), BASIC_XML, basic)
	book(os.path.join(FILES, "book", "shuxue-youxi.book"), QUIZ_XML, quiz)

	# placeholder APK for the version check (an APK is a ZIP; this one only says what it is)
	for v in data["Versions"].values():
		path = os.path.join(FILES, "apk", v["File"])
		os.makedirs(os.path.dirname(path), exist_ok=True)
		with zipfile.ZipFile(path, "w", zipfile.ZIP_DEFLATED) as z:
			info = zipfile.ZipInfo("README.txt", FIXED_TIME)
			z.writestr(info, ("Placeholder for the app update " + v["Version"] + " served by the course server stand-in.\n").encode())

	# real package sizes into data.json
	def size(url):
		p = os.path.join(FILES, "book", url)
		return os.path.getsize(p) if url and os.path.exists(p) else 0
	for b in data["Books"]:
		b["AndroidFileSize"] = size(b.get("AndroidPhoneUrl", ""))
		b["AndroidPadFileSize"] = size(b.get("AndroidPadUrl", ""))
	with open(os.path.join(HERE, "data.json"), "w", encoding="utf-8") as f:
		f.write(compact_json(data) + "\n")


def compact_json(v, ind=""):
	"""JSON with tabs, keeping small objects and lists of plain values on one line."""
	one = json.dumps(v, ensure_ascii=False, separators=(", ", ": "))
	nested = isinstance(v, (dict, list)) and any(isinstance(x, (dict, list)) for x in (v.values() if isinstance(v, dict) else v))
	if not isinstance(v, (dict, list)) or (not nested and len(one) + len(ind) <= 150):
		return one
	inner = ind + "\t"
	if isinstance(v, dict):
		items = [inner + json.dumps(k, ensure_ascii=False) + ": " + compact_json(x, inner) for k, x in v.items()]
		return "{\n" + ",\n".join(items) + "\n" + ind + "}"
	return "[\n" + ",\n".join(inner + compact_json(x, inner) for x in v) + "\n" + ind + "]"


if __name__ == "__main__":
	main()
