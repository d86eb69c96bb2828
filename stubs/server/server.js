// server.js - a small working replacement of the course server for development and tests: it answers every
// endpoint the app calls (BookHome/*, Member/*, Pay/*, Forum/*) from state kept in memory, seeded from data.json,
// and serves covers, avatars, forum uploads, course packages (.book, with HTTP ranges) and the update APK from
// files/. Node 20, standard library only. Start: node stubs/server/server.js [port]   (default 8090; 0 = any free)
//
// Conventions (the app's, see shared/gaps/*.md section 4):
// - POST /<Controller>/<action>? with form-urlencoded fields, or multipart/form-data when files are sent. GET with
//   a query works too (handy with curl). Every answer is a JSON object with an int "Res" (0 = ok).
// - The member is known from the session cookie SID (set on the first answer); Member/login and Member/platformlogin
//   bind a member to the session. Endpoints that act for "the current member" answer {"Res":100} when nobody is
//   logged in.
// - Lists read by the app's BaseXListView are under "Array" (the forum thread list under "PostArray").
// - Prices are whole yuan (元), ints in PayPrice/member1..3; a course's Price is a string ("0" = free) and its
//   Discount the fraction paid ("0.8"). PayPrice = round(Price x Discount); a VIP member pays
//   round(Price x Discount x PriceRules.MemberPriceRate), which the sample data sets to 0 (VIPs learn for free).
// - A bill for a priced course or membership stays unpaid until the payment provider's callback Pay/notify
//   (BillNo, PayPrice) reports a completed payment of the bill's amount; bills that the price rules make free
//   are paid when they are made. Paying a course bill gives its courses to the member; paying a membership bill
//   makes the member VIP.
// - Dev-only helpers: GET /dev/lastcode?to=<phone or e-mail> returns the last code "sent" there (the stand-in's
//   SMS/e-mail outbox; every code is also printed on stdout), GET /dev/feedback lists the stored feedback.
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');

const ROOT = __dirname;
const FILES = path.join(ROOT, 'files');
const DAY = 24 * 3600 * 1000;

// ------------------------------------------------------------------------------------------------ helpers

function int(v, def = 0) {
	if (v === undefined || v === null) return def;
	const s = String(v).trim();
	if (!/^[-+]?\d+$/.test(s)) return def;
	return parseInt(s, 10);
}

function str(v) {
	return v === undefined || v === null ? '' : String(v);
}

function pad2(n) {
	return String(n).padStart(2, '0');
}

// "yyyy-MM-dd HH:mm" in local time
function fmtDate(ms) {
	const d = new Date(ms);
	return `${d.getFullYear()}-${pad2(d.getMonth() + 1)}-${pad2(d.getDate())} ${pad2(d.getHours())}:${pad2(d.getMinutes())}`;
}

function parseDate(s) {
	const m = /^(\d{4})-(\d{1,2})-(\d{1,2})(?:[ T](\d{1,2}):(\d{2})(?::(\d{2}))?)?$/.exec(str(s).trim());
	if (!m) return Date.now();
	return new Date(+m[1], +m[2] - 1, +m[3], +(m[4] || 0), +(m[5] || 0), +(m[6] || 0)).getTime();
}

function timeToNowText(ms) {
	const diff = Date.now() - ms;
	if (diff < 60 * 1000) return '刚刚';
	if (diff < 3600 * 1000) return Math.floor(diff / 60000) + '分钟前';
	if (diff < DAY) return Math.floor(diff / 3600000) + '小时前';
	if (diff < 30 * DAY) return Math.floor(diff / DAY) + '天前';
	return fmtDate(ms).slice(0, 10);
}

function page(list, start, limit) {
	const s = Math.max(0, int(start));
	let l = int(limit);
	if (l <= 0) l = 20;
	return list.slice(s, s + Math.min(l, 200));
}

// dotted version compare: 1 if a > b, -1 if a < b, 0 if equal
function cmpVersion(a, b) {
	const pa = str(a).split('.').map((x) => int(x)), pb = str(b).split('.').map((x) => int(x));
	for (let i = 0; i < Math.max(pa.length, pb.length); i++) {
		const x = pa[i] || 0, y = pb[i] || 0;
		if (x !== y) return x > y ? 1 : -1;
	}
	return 0;
}

function normDevice(v) {
	const s = str(v).trim();
	return s === 'null' ? '' : s;
}

function keyList(v) {
	return str(v).split(/[\s,;|]+/).filter((x) => x !== '').map((x) => int(x, -1));
}

// ------------------------------------------------------------------------------------------------ state

const seed = JSON.parse(fs.readFileSync(path.join(ROOT, 'data.json'), 'utf8'));
const rules = Object.assign({ MemberPriceRate: 0, PointsPerGold: 50, PointsForThread: 5, PointsForReply: 2 }, seed.PriceRules);

const books = new Map();
for (const b of seed.Books) {
	books.set(b.BookKey, Object.assign({}, b, {
		AddTime: parseDate(b.CreateDate), SubBooks: b.SubBooks || [], SaleNum: b.SaleNum || 0, DownNum: b.DownNum || 0,
	}));
}

// the package sizes are the files' real sizes; a set's size is the sum of its courses'
function fileSize(url) {
	if (!url) return 0;
	try {
		return fs.statSync(path.join(FILES, 'book', url)).size;
	} catch (e) {
		return 0;
	}
}
for (const b of books.values()) {
	b.AndroidFileSize = fileSize(b.AndroidPhoneUrl) || int(b.AndroidFileSize);
	b.AndroidPadFileSize = fileSize(b.AndroidPadUrl) || int(b.AndroidPadFileSize);
}
for (const b of books.values()) {
	if (b.Type === 1) {
		const subs = b.SubBooks.map((k) => books.get(k)).filter(Boolean);
		if (!b.AndroidPhoneUrl) b.AndroidFileSize = subs.reduce((s, x) => s + x.AndroidFileSize, 0);
		if (!b.AndroidPadUrl) b.AndroidPadFileSize = subs.reduce((s, x) => s + x.AndroidPadFileSize, 0);
	}
}

const members = new Map();
for (const m of seed.Members) {
	const owned = new Map(), collects = new Map();
	for (const o of m.Books || []) owned.set(o.BookKey, parseDate(o.BuyDate));
	for (const c of m.Collects || []) collects.set(c.BookKey, parseDate(c.CollectDate));
	members.set(m.MemberKey, Object.assign({}, m, {
		Devices: (m.Devices || []).slice(), MaxDevices: m.MaxDevices || 3, ActiveDevice: m.ActiveDevice == null ? null : m.ActiveDevice,
		ActiveSid: null, Platforms: Object.assign({}, m.Platforms), Owned: owned, Collects: collects,
		ForumCollects: new Set(m.ForumCollects || []), VipExpire: m.VipDaysLeft > 0 ? Date.now() + m.VipDaysLeft * DAY : 0,
		PostSeen: 0, ThreadSeen: new Map(), Gold: int(m.Gold), ForumPoint: int(m.ForumPoint),
	}));
}
let nextMemberKey = Math.max(0, ...members.keys()) + 1;

const comments = seed.Comments.map((c) => ({
	CommentKey: c.CommentKey, BookKey: c.BookKey, MemberKey: c.MemberKey, Content: c.Content, Time: parseDate(c.CreateDate),
	PariseNum: c.PariseNum || 0, Replies: (c.Replies || []).map((r) => ({ MemberKey: r.MemberKey, Content: r.Content, Time: parseDate(r.CreateDate) })),
}));
let nextCommentKey = Math.max(0, ...comments.map((c) => c.CommentKey)) + 1;
const likes = new Set(); // "<CommentKey>:<who>"

const forumMains = seed.ForumColumns.map((c) => ({ ForumMainColumnKey: c.ForumMainColumnKey, Name: c.Name }));
const forumSubs = new Map();
for (const c of seed.ForumColumns) {
	for (const s of c.Sub) forumSubs.set(s.ForumSubColumnKey, { ForumMainColumnKey: c.ForumMainColumnKey, ForumSubColumnKey: s.ForumSubColumnKey, Name: s.Name, Moderators: s.Moderators || [] });
}
const posts = new Map();
for (const p of seed.ForumPosts) {
	posts.set(p.ForumPostsKey, Object.assign({}, p, { Time: parseDate(p.CreateDate), LookNum: p.LookNum || 0, IsBest: p.IsBest || 0 }));
}
let nextPostKey = Math.max(0, ...posts.keys()) + 1;

const notices = seed.Notices.map((n) => Object.assign({}, n, { Time: parseDate(n.CreateDate) }));
const hotWords = new Map(seed.SearchKeyWords.map((w) => [w.Name, w.Count || 0]));
const feedback = [];
const bills = new Map();
let billSeq = 0;
const devices = new Map(); // DeviceCode -> { BookSeen, PostSeen, Registered }
const sessions = new Map(); // SID -> { sid, memberKey, findPwd }
const outbox = new Map(); // phone or e-mail -> [{ Code, Purpose, Time }]

function device(code) {
	const c = normDevice(code);
	if (!devices.has(c)) devices.set(c, { DeviceCode: c, BookSeen: 0, PostSeen: 0, Registered: Date.now() });
	return devices.get(c);
}

function sendCode(to, code, purpose) {
	if (!outbox.has(to)) outbox.set(to, []);
	outbox.get(to).push({ Code: code, Purpose: purpose, Time: Date.now() });
	const how = to.includes('@') ? 'e-mail' : 'SMS';
	console.log(`[outbox] ${how} to ${to}: 验证码 ${code} (${purpose})`);
}

// ------------------------------------------------------------------------------------------------ members

function isVip(m) {
	return !!m && m.VipExpire > Date.now();
}

function vipLeft(m) {
	if (!isVip(m)) return { MemberYear: 0, MemberDay: 0 };
	const days = Math.ceil((m.VipExpire - Date.now()) / DAY);
	return { MemberYear: Math.floor(days / 365), MemberDay: days % 365 };
}

function memberOf(key) {
	return members.get(key) || null;
}

function findMemberByAccount(account) {
	const a = str(account).trim();
	if (!a) return null;
	for (const m of members.values()) {
		if (m.UserName === a || (m.Phone && m.Phone === a) || (m.Email && m.Email.toLowerCase() === a.toLowerCase())) return m;
	}
	return null;
}

function threadsOf(m) {
	return [...posts.values()].filter((p) => p.SrcForumPostsKey === 0 && p.MemberKey === m.MemberKey);
}

function joinedThreads(m) {
	const keys = new Set([...posts.values()].filter((p) => p.SrcForumPostsKey !== 0 && p.MemberKey === m.MemberKey).map((p) => p.SrcForumPostsKey));
	return [...keys].map((k) => posts.get(k)).filter(Boolean);
}

function memberInfo(m) {
	const vip = vipLeft(m);
	return {
		MemberKey: m.MemberKey, UserName: m.UserName, Name: m.Name || m.UserName, RealName: str(m.RealName), Sex: int(m.Sex, 2),
		Introduction: str(m.Introduction), UserIconAddr: m.UserIconAddr || 'default.png', Type: isVip(m) ? 1 : 0,
		MemberYear: vip.MemberYear, MemberDay: vip.MemberDay, VipEndDate: isVip(m) ? fmtDate(m.VipExpire).slice(0, 10) : '',
		ForumPoint: m.ForumPoint, Gold: String(m.Gold),
		MyPostNum: joinedThreads(m).length, MyPublishPostNum: threadsOf(m).length,
		MyBookComment: comments.filter((c) => c.MemberKey === m.MemberKey).length,
		MySourceNum: m.Owned.size, MyCollectNum: m.Collects.size,
	};
}

const NO_MEMBER_INFO = { MemberKey: 0, UserName: '', Name: '', Type: 0, UserIconAddr: '' };

function releaseSession(session) {
	const m = memberOf(session.memberKey);
	if (m && m.ActiveSid === session.sid) {
		m.ActiveSid = null;
		m.ActiveDevice = null;
	}
	session.memberKey = 0;
}

// 0 ok, 2 device limit reached, 3 logged in on another device
function deviceCheck(m, dev) {
	if (!m.Devices.includes(dev) && m.Devices.length >= m.MaxDevices) return 2;
	if (m.ActiveDevice !== null && m.ActiveDevice !== dev) {
		// a login that is still alive: one seeded in data.json, or a session still bound to this member
		const s = m.ActiveSid ? sessions.get(m.ActiveSid) : null;
		if (!m.ActiveSid || (s && s.memberKey === m.MemberKey)) return 3;
	}
	return 0;
}

function bindLogin(m, dev, session) {
	if (session.memberKey && session.memberKey !== m.MemberKey) releaseSession(session);
	if (!m.Devices.includes(dev)) m.Devices.push(dev);
	if (m.ActiveSid && m.ActiveSid !== session.sid) {
		const old = sessions.get(m.ActiveSid); // same device, newer session: the old one is logged out
		if (old && old.memberKey === m.MemberKey) old.memberKey = 0;
	}
	m.ActiveDevice = dev;
	m.ActiveSid = session.sid;
	session.memberKey = m.MemberKey;
}

// ------------------------------------------------------------------------------------------------ courses

function basePrice(b) {
	const p = Number(b.Price);
	return Number.isFinite(p) && p > 0 ? p : 0;
}

function discount(b) {
	const d = Number(b.Discount);
	return Number.isFinite(d) && d >= 0 ? d : 1;
}

// the price a member (or a guest, m = null) pays for a course, whole yuan
function priceFor(b, m) {
	const list = basePrice(b) * discount(b);
	return Math.round(isVip(m) ? list * rules.MemberPriceRate : list);
}

function owns(m, key) {
	if (!m) return false;
	if (m.Owned.has(key)) return true;
	for (const k of m.Owned.keys()) {
		const set = books.get(k);
		if (set && set.Type === 1 && set.SubBooks.includes(key)) return true;
	}
	return false;
}

function grant(m, key) {
	if (m.Owned.has(key)) return;
	m.Owned.set(key, Date.now());
	const b = books.get(key);
	if (b) b.SaleNum++;
}

function subBookRow(b) {
	return {
		BookKey: b.BookKey, Name: b.Name, Author: b.Author, Img: b.Img, Type: b.Type, Price: b.Price, Discount: b.Discount,
		HasAndroidPhone: b.HasAndroidPhone, AndroidPhoneUrl: b.AndroidPhoneUrl, AndroidPadUrl: b.AndroidPadUrl,
		AndroidFileSize: b.AndroidFileSize, AndroidPadFileSize: b.AndroidPadFileSize,
	};
}

function bookRow(b, viewer) {
	return Object.assign(subBookRow(b), {
		Introduction: b.Introduction, Grade: Math.min(5, int(b.Grade)), PicArr: str(b.PicArr), SaleNum: b.SaleNum,
		CreateDate: fmtDate(b.AddTime), BookMainCategoryKey: b.BookMainCategoryKey, BookSubCategoryKey: b.BookSubCategoryKey,
		SubBookList: b.SubBooks.map((k) => books.get(k)).filter(Boolean).map(subBookRow),
		IsBuy: owns(viewer, b.BookKey) ? 1 : 0, IsCollect: viewer && viewer.Collects.has(b.BookKey) ? 1 : 0,
	});
}

function commentRow(c) {
	const m = memberOf(c.MemberKey), b = books.get(c.BookKey);
	return {
		CommentKey: c.CommentKey, BookKey: c.BookKey, Name: b ? b.Name : '', Img: b ? b.Img : '', Content: c.Content,
		MemberKey: c.MemberKey, MemberName: m ? m.Name : '', UserIconAddr: m ? m.UserIconAddr || 'default.png' : 'default.png',
		CreateDate: fmtDate(c.Time), PariseNum: c.PariseNum, ReplyNum: c.Replies.length,
	};
}

// ------------------------------------------------------------------------------------------------ forum

function threadOf(p) {
	return p.SrcForumPostsKey === 0 ? p : posts.get(p.SrcForumPostsKey) || null;
}

function repliesOf(t) {
	return [...posts.values()].filter((p) => p.SrcForumPostsKey === t.ForumPostsKey).sort((a, b) => a.Time - b.Time || a.ForumPostsKey - b.ForumPostsKey);
}

function lastTime(t) {
	const r = repliesOf(t);
	return r.length ? r[r.length - 1].Time : t.Time;
}

// a reply by someone else after the viewer last opened the thread or last wrote in it
function hasNewReply(t, viewer) {
	if (!viewer) return 0;
	const replies = repliesOf(t);
	const mine = replies.filter((r) => r.MemberKey === viewer.MemberKey);
	if (t.MemberKey !== viewer.MemberKey && mine.length === 0) return 0;
	const seen = Math.max(viewer.ThreadSeen.get(t.ForumPostsKey) || 0, mine.length ? mine[mine.length - 1].Time : 0, t.MemberKey === viewer.MemberKey ? t.Time : 0);
	return replies.some((r) => r.MemberKey !== viewer.MemberKey && r.Time > seen) ? 1 : 0;
}

function threadRow(t, viewer) {
	const m = memberOf(t.MemberKey), sub = forumSubs.get(t.ForumSubColumnKey);
	const replies = repliesOf(t);
	const last = replies[replies.length - 1];
	const lm = last ? memberOf(last.MemberKey) : null;
	return {
		ForumPostsKey: t.ForumPostsKey, SrcForumPostsKey: 0, ForumMainColumnKey: sub ? sub.ForumMainColumnKey : 0,
		ForumSubColumnKey: t.ForumSubColumnKey, ForumSubColumnName: sub ? sub.Name : '', Title: t.Title, Content: t.Content,
		ImgList: t.ImgList, VoiceList: t.VoiceList, MemberKey: t.MemberKey, MemberName: m ? m.Name : '',
		UserIconAddr: m ? m.UserIconAddr || 'default.png' : 'default.png', CreateDate: fmtDate(t.Time), TimeToNowText: timeToNowText(t.Time),
		LookNum: t.LookNum, ReplyNum: replies.length, IsBest: t.IsBest, HasLastReply: last ? 1 : 0,
		LastReply: last ? { MemberKey: last.MemberKey, UserName: lm ? lm.Name : '', Content: last.Content, CreateDate: fmtDate(last.Time), TimeToNowText: timeToNowText(last.Time) }
			: { MemberKey: 0, UserName: '', Content: '', CreateDate: '', TimeToNowText: '' },
		HasNewReply: hasNewReply(t, viewer),
	};
}

function saveUpload(file, dir, fallbackExt) {
	let ext = path.extname(str(file.filename)).toLowerCase().replace(/[^a-z0-9.]/g, '');
	if (!/^\.[a-z0-9]{1,5}$/.test(ext)) ext = fallbackExt;
	const name = `u-${Date.now().toString(36)}-${crypto.randomBytes(4).toString('hex')}${ext}`;
	fs.mkdirSync(path.join(FILES, dir), { recursive: true });
	fs.writeFileSync(path.join(FILES, dir, name), file.data);
	return name;
}

// ------------------------------------------------------------------------------------------------ bills

function newBillNo() {
	const d = new Date();
	billSeq++;
	return `YH${d.getFullYear()}${pad2(d.getMonth() + 1)}${pad2(d.getDate())}${pad2(d.getHours())}${pad2(d.getMinutes())}${pad2(d.getSeconds())}${String(billSeq).padStart(4, '0')}`;
}

function markPaid(bill, how) {
	if (bill.Paid) return;
	bill.Paid = true;
	bill.PaidBy = how;
	bill.PaidTime = Date.now();
	const m = memberOf(bill.MemberKey);
	if (!m) return;
	if (bill.Kind === 'book') {
		for (const k of bill.BookKeys) grant(m, k);
	} else if (bill.Kind === 'member') {
		const from = Math.max(Date.now(), m.VipExpire || 0);
		m.VipExpire = from + int(seed.MemberDays[String(bill.MemberType)], 30) * DAY;
	}
}

// ------------------------------------------------------------------------------------------------ endpoints
// Each handler gets ctx = { p: fields, files, session, member, req } and returns the JSON answer.

const routes = new Map();
function route(name, fn) {
	routes.set(name.toLowerCase(), fn);
}

const NOT_LOGGED_IN = { Res: 100, Msg: '请先登录' };

// ---- Member: accounts

route('Member/login', (ctx) => {
	const m = findMemberByAccount(ctx.p.UserName);
	if (!m || str(ctx.p.Pwd) !== m.Pwd) return { Res: 1, Msg: '用户名或密码错误', MemberInfo: NO_MEMBER_INFO };
	const dev = normDevice(ctx.p.DeviceCode);
	const res = deviceCheck(m, dev);
	if (res === 2) return { Res: 2, Msg: '账号设备绑定数量已达上限', MemberInfo: NO_MEMBER_INFO };
	if (res === 3) return { Res: 3, Msg: '该账号已在其他设备登录', MemberInfo: NO_MEMBER_INFO };
	bindLogin(m, dev, ctx.session);
	return { Res: 0, MemberInfo: memberInfo(m) };
});

// first use of a platform account creates a member for it
route('Member/platformlogin', (ctx) => {
	const platform = str(ctx.p.Platform).trim(), uid = str(ctx.p.Uid).trim();
	if (!platform || !uid) return { Res: 1, Msg: '第三方账号无效', MemberInfo: NO_MEMBER_INFO };
	let m = [...members.values()].find((x) => x.Platforms[platform] === uid);
	let isNew = 0;
	if (!m) {
		const key = nextMemberKey++;
		m = {
			MemberKey: key, UserName: `${platform}_${uid}`, Pwd: crypto.randomBytes(8).toString('hex'), Name: str(ctx.p.Name).trim() || `${platform}用户${key}`,
			RealName: '', Sex: 2, Introduction: '', UserIconAddr: '', Phone: '', Email: '', ForumPoint: 0, Gold: 0, VipExpire: 0,
			MaxDevices: 3, Devices: [], ActiveDevice: null, ActiveSid: null, Platforms: { [platform]: uid }, Owned: new Map(),
			Collects: new Map(), ForumCollects: new Set(), PostSeen: 0, ThreadSeen: new Map(),
		};
		members.set(key, m);
		isNew = 1;
	}
	const dev = normDevice(ctx.p.DeviceCode);
	const res = deviceCheck(m, dev);
	if (res === 2) return { Res: 2, Msg: '账号设备绑定数量已达上限', MemberInfo: NO_MEMBER_INFO };
	if (res === 3) return { Res: 3, Msg: '该账号已在其他设备登录', MemberInfo: NO_MEMBER_INFO };
	bindLogin(m, dev, ctx.session);
	return { Res: 0, IsNew: isNew, MemberInfo: memberInfo(m) };
});

route('Member/loginout', (ctx) => {
	if (!ctx.member) return NOT_LOGGED_IN;
	releaseSession(ctx.session);
	return { Res: 0 };
});

function newMember(userName, pwd, extra) {
	const key = nextMemberKey++;
	const m = Object.assign({
		MemberKey: key, UserName: userName, Pwd: pwd, Name: userName, RealName: '', Sex: 2, Introduction: '', UserIconAddr: '',
		Phone: '', Email: '', ForumPoint: 0, Gold: 0, VipExpire: 0, MaxDevices: 3, Devices: [], ActiveDevice: null, ActiveSid: null,
		Platforms: {}, Owned: new Map(), Collects: new Map(), ForumCollects: new Set(), PostSeen: 0, ThreadSeen: new Map(),
	}, extra);
	members.set(key, m);
	return m;
}

// Res 0 registered, 1 user name taken, 2 phone already registered, 3 a field is missing or the phone is not 11 digits
route('Member/regMember', (ctx) => {
	const userName = str(ctx.p.UserName).trim(), pwd = str(ctx.p.Pwd), phone = str(ctx.p.Phone).trim();
	if (!userName || !pwd || !/^\d{11}$/.test(phone)) return { Res: 3, Msg: '请填写完整的注册信息' };
	if (findMemberByAccount(userName)) return { Res: 1, Msg: '用户名已存在' };
	if ([...members.values()].some((m) => m.Phone === phone)) return { Res: 2, Msg: '该手机号已注册' };
	const m = newMember(userName, pwd, { Phone: phone });
	return { Res: 0, MemberKey: m.MemberKey };
});

// Res 0 registered, 1 user name taken, 2 e-mail already registered, 3 a field is missing or the e-mail is malformed
route('Member/regMemberByMail', (ctx) => {
	const email = str(ctx.p.Email).trim(), userName = str(ctx.p.UserName).trim() || email, pwd = str(ctx.p.Pwd);
	if (!pwd || !/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(email)) return { Res: 3, Msg: '请填写完整的注册信息' };
	if (findMemberByAccount(userName)) return { Res: 1, Msg: '用户名已存在' };
	if ([...members.values()].some((m) => m.Email && m.Email.toLowerCase() === email.toLowerCase())) return { Res: 2, Msg: '该邮箱已注册' };
	const m = newMember(userName, pwd, { Email: email });
	return { Res: 0, MemberKey: m.MemberKey };
});

// the client picks the code; the stand-in "texts" it (outbox + stdout)
route('Member/sendMessageValCode', (ctx) => {
	const phone = str(ctx.p.Phone).trim(), code = str(ctx.p.ValCode).trim();
	if (!phone || !code) return { Res: 1, Msg: '手机号或验证码为空' };
	sendCode(phone, code, 'register');
	return { Res: 0 };
});

route('Member/changePwd', (ctx) => {
	if (!ctx.member) return NOT_LOGGED_IN;
	if (str(ctx.p.OldPwd) !== ctx.member.Pwd) return { Res: 1, Msg: '旧密码输入错误' };
	if (!str(ctx.p.NewPwd)) return { Res: 2, Msg: '请输入新密码' };
	ctx.member.Pwd = str(ctx.p.NewPwd);
	return { Res: 0 };
});

// password recovery: valEmailOrPhone -> reqFindPwd -> checkValCodeForFindPwd -> setNewPwd, kept in the session
route('Member/valEmailOrPhone', (ctx) => {
	const m = findMemberByAccount(ctx.p.Code);
	if (!m || !(m.Phone === str(ctx.p.Code).trim() || (m.Email && m.Email.toLowerCase() === str(ctx.p.Code).trim().toLowerCase()))) {
		ctx.session.findPwd = null;
		return { Res: 1, Msg: '用户名不存在' };
	}
	ctx.session.findPwd = { MemberKey: m.MemberKey, To: str(ctx.p.Code).trim(), Code: null, Verified: false };
	return { Res: 0 };
});

route('Member/reqFindPwd', (ctx) => {
	const to = str(ctx.p.Code).trim() || (ctx.session.findPwd ? ctx.session.findPwd.To : '');
	const m = findMemberByAccount(to);
	if (!m || !(m.Phone === to || (m.Email && m.Email.toLowerCase() === to.toLowerCase()))) return { Res: 1, Msg: '用户名不存在' };
	const code = String(crypto.randomInt(0, 1000000)).padStart(6, '0');
	ctx.session.findPwd = { MemberKey: m.MemberKey, To: to, Code: code, Expires: Date.now() + 30 * 60 * 1000, Tries: 0, Verified: false };
	sendCode(to, code, 'findpwd');
	return { Res: 0 };
});

route('Member/checkValCodeForFindPwd', (ctx) => {
	const f = ctx.session.findPwd;
	if (!f || !f.Code || Date.now() > f.Expires) return { Res: 1, Msg: '验证失败' };
	if (str(ctx.p.ValCode).trim() !== f.Code) {
		if (++f.Tries >= 5) f.Code = null; // five wrong tries use the code up
		return { Res: 1, Msg: '验证失败' };
	}
	f.Verified = true;
	f.Code = null;
	return { Res: 0 };
});

route('Member/setNewPwd', (ctx) => {
	const f = ctx.session.findPwd;
	const m = f && f.Verified ? memberOf(f.MemberKey) : null;
	if (!m || !str(ctx.p.Pwd)) return { Res: 1, Msg: '设置失败' };
	m.Pwd = str(ctx.p.Pwd);
	ctx.session.findPwd = null;
	return { Res: 0 };
});

// ---- Member: profile

route('Member/getMemberInfo', (ctx) => {
	const key = int(ctx.p.MemberKey);
	const m = key ? memberOf(key) : ctx.member;
	if (!m) return key ? { Res: 1, Msg: '用户不存在' } : NOT_LOGGED_IN;
	return { Res: 0, MemberInfo: memberInfo(m) };
});

route('Member/updateMemberInfo', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const name = str(ctx.p.Name).trim();
	if (!name) return { Res: 1, Msg: '昵称不能为空' };
	const img = ctx.files.Img;
	if (img && img.data.length) m.UserIconAddr = saveUpload(img, 'img/member', '.jpg');
	m.Name = name;
	m.RealName = str(ctx.p.RealName).trim();
	m.Introduction = str(ctx.p.Introduction).trim();
	const sex = int(ctx.p.Sex, -1);
	if (sex >= 0 && sex <= 2) m.Sex = sex;
	return { Res: 0, MemberInfo: memberInfo(m) };
});

route('Member/updateMemberIcon', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const key = int(ctx.p.MemberKey);
	if (key && key !== m.MemberKey) return { Res: 1, Msg: '只能修改自己的头像' };
	const img = ctx.files.Img;
	if (!img || !img.data.length) return { Res: 1, Msg: '没有收到图片' };
	m.UserIconAddr = saveUpload(img, 'img/member', '.jpg');
	return { Res: 0, UserIconAddr: m.UserIconAddr };
});

// forum points -> gold: PointsPerGold points make 1 gold; Res 1 not enough points, 2 not a positive multiple
route('Member/exchange', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const point = int(ctx.p.Point);
	if (point <= 0 || point % rules.PointsPerGold !== 0) return { Res: 2, Msg: `请输入${rules.PointsPerGold}的倍数` };
	if (m.ForumPoint < point) return { Res: 1, Msg: '论坛积分不足' };
	m.ForumPoint -= point;
	m.Gold += point / rules.PointsPerGold;
	return { Res: 0, ForumPoint: m.ForumPoint, Gold: String(m.Gold) };
});

route('Member/getNoticeList', (ctx) => {
	const list = notices.slice().sort((a, b) => b.Time - a.Time);
	return {
		Res: 0, Total: list.length,
		Array: page(list, ctx.p.Start, ctx.p.Limit).map((n) => ({ NoticeKey: n.NoticeKey, Title: n.Title, Content: n.Content, CreateDate: fmtDate(n.Time) })),
	};
});

// courses the member owns, newest purchase first; memberkey (lower case, as the app sends it) 0 = the current member
route('Member/getMemberBookList', (ctx) => {
	const key = int(ctx.p.memberkey !== undefined ? ctx.p.memberkey : ctx.p.MemberKey);
	const m = key ? memberOf(key) : ctx.member;
	if (!m) return key ? { Res: 1, Msg: '用户不存在' } : NOT_LOGGED_IN;
	const list = [...m.Owned.entries()].filter(([k]) => books.has(k)).sort((a, b) => b[1] - a[1]);
	return {
		Res: 0, Total: list.length,
		Array: page(list, ctx.p.Start, ctx.p.Limit).map(([k, t]) => Object.assign(bookRow(books.get(k), ctx.member), { BuyDate: fmtDate(t) })),
	};
});

route('Member/getCollectBookList', (ctx) => {
	const key = int(ctx.p.MemberKey);
	const m = key ? memberOf(key) : ctx.member;
	if (!m) return key ? { Res: 1, Msg: '用户不存在' } : NOT_LOGGED_IN;
	const list = [...m.Collects.entries()].filter(([k]) => books.has(k)).sort((a, b) => b[1] - a[1]);
	return {
		Res: 0, Total: list.length,
		Array: page(list, ctx.p.Start, ctx.p.Limit).map(([k, t]) => Object.assign(bookRow(books.get(k), ctx.member), { CollectDate: fmtDate(t) })),
	};
});

// ---- Member: device and "new content" state

route('Member/initdevice', (ctx) => {
	const isNew = devices.has(normDevice(ctx.p.DeviceCode)) ? 0 : 1;
	device(ctx.p.DeviceCode);
	return { Res: 0, IsNew: isNew };
});

// HasNewBook 1 when a course was added after the device's last updateState Type 0 (a device that never did one
// has not seen any course yet)
route('Member/getDeviceState', (ctx) => {
	const d = device(ctx.p.DeviceCode);
	const n = [...books.values()].filter((b) => b.AddTime > d.BookSeen).length;
	return { Res: 0, HasNewBook: n > 0 ? 1 : 0, NewBookNum: n };
});

// HasNewPost 1 when someone else replied on a thread the current member started after the member's last
// updateState Type 1
route('Member/getNewPostState', (ctx) => {
	const m = ctx.member;
	if (!m) return { Res: 100, HasNewPost: 0 };
	const n = [...posts.values()].filter((p) => {
		if (p.SrcForumPostsKey === 0 || p.MemberKey === m.MemberKey || p.Time <= m.PostSeen) return false;
		const t = threadOf(p);
		return t && t.MemberKey === m.MemberKey;
	}).length;
	return { Res: 0, HasNewPost: n > 0 ? 1 : 0, NewPostNum: n };
});

// Type 0: the device has seen the store; Type 1: the current member (and the device) has seen the forum replies
route('Member/updateState', (ctx) => {
	const type = int(ctx.p.Type, -1);
	const d = device(ctx.p.DeviceCode);
	if (type === 0) d.BookSeen = Date.now();
	else if (type === 1) {
		d.PostSeen = Date.now();
		if (ctx.member) ctx.member.PostSeen = Date.now();
	} else return { Res: 1, Msg: 'Type 只能是0或1' };
	return { Res: 0 };
});

// ---- BookHome: store

const COLUMN_ORDER = {
	301: (a, b) => b.SaleNum - a.SaleNum, // 畅销榜: most sold first
	302: (a, b) => b.AddTime - a.AddTime, // 新书榜: newest first
	303: (a, b) => b.DownNum - a.DownNum, // 免费榜: most downloaded first
};

// MainColumnCode/SubColumnCode 0 = any; ranking columns are sorted, the others keep the data's order
route('BookHome/getBookList', (ctx) => {
	const main = int(ctx.p.MainColumnCode), sub = int(ctx.p.SubColumnCode);
	let list = [...books.values()].filter((b) => (b.Columns || []).some((c) => {
		const [cm, cs] = c.split('/').map((x) => int(x));
		return (!main || cm === main) && (!sub || cs === sub);
	}));
	if (COLUMN_ORDER[sub]) list = list.slice().sort(COLUMN_ORDER[sub]);
	return { Res: 0, Total: list.length, Array: page(list, ctx.p.Start, ctx.p.Limit).map((b) => bookRow(b, ctx.member)) };
});

route('BookHome/getBookDetail', (ctx) => {
	const b = books.get(int(ctx.p.BookKey));
	if (!b) return { Res: 1, Msg: '课程不存在' };
	const list = comments.filter((c) => c.BookKey === b.BookKey).sort((x, y) => y.Time - x.Time);
	return {
		Res: 0,
		BookDetail: Object.assign(bookRow(b, ctx.member), {
			CommentNum: list.length, CommentArray: list.slice(0, 10).map(commentRow), PayPrice: priceFor(b, ctx.member),
		}),
	};
});

// Shape chosen for the category tab (no caller yet):
// { Res: 0, Array: [ { BookMainCategoryKey, Name, Img (img/bk/), BookNum,
//                      SubArray: [ { BookSubCategoryKey, BookMainCategoryKey, Name, BookNum } ] } ] }
// The keys go to getBookSubCategoryJson (MainCategoryKey) and searchBookList (BookMainCategoryKey/BookSubCategoryKey).
route('BookHome/getBookCategory', () => ({
	Res: 0,
	Array: seed.Categories.map((c) => ({
		BookMainCategoryKey: c.BookMainCategoryKey, Name: c.Name, Img: str(c.Img),
		BookNum: [...books.values()].filter((b) => b.BookMainCategoryKey === c.BookMainCategoryKey).length,
		SubArray: c.Sub.map((s) => ({
			BookSubCategoryKey: s.BookSubCategoryKey, BookMainCategoryKey: c.BookMainCategoryKey, Name: s.Name,
			BookNum: [...books.values()].filter((b) => b.BookSubCategoryKey === s.BookSubCategoryKey).length,
		})),
	})),
}));

// the sub-categories of one main category, paged, each with its first courses
route('BookHome/getBookSubCategoryJson', (ctx) => {
	const c = seed.Categories.find((x) => x.BookMainCategoryKey === int(ctx.p.MainCategoryKey));
	if (!c) return { Res: 1, Msg: '分类不存在' };
	return {
		Res: 0, Total: c.Sub.length,
		Array: page(c.Sub, ctx.p.Start, ctx.p.Limit).map((s) => {
			const list = [...books.values()].filter((b) => b.BookSubCategoryKey === s.BookSubCategoryKey);
			return {
				BookSubCategoryKey: s.BookSubCategoryKey, BookMainCategoryKey: c.BookMainCategoryKey, Name: s.Name, BookNum: list.length,
				BookArray: list.slice(0, 5).map((b) => bookRow(b, ctx.member)),
			};
		}),
	};
});

function matches(b, kw) {
	if (!kw) return true;
	const k = kw.toLowerCase();
	return [b.Name, b.Author, b.Introduction].some((x) => str(x).toLowerCase().includes(k));
}

// category keys 0 = any; KeyWord matches name, author or introduction; paged by startidx/Limit
route('BookHome/searchBookList', (ctx) => {
	const main = int(ctx.p.BookMainCategoryKey), sub = int(ctx.p.BookSubCategoryKey), kw = str(ctx.p.KeyWord).trim();
	const start = ctx.p.startidx !== undefined ? ctx.p.startidx : ctx.p.Start;
	const list = [...books.values()].filter((b) => (!main || b.BookMainCategoryKey === main) && (!sub || b.BookSubCategoryKey === sub) && matches(b, kw));
	if (kw && int(start) === 0) hotWords.set(kw, (hotWords.get(kw) || 0) + 1);
	return { Res: 0, Total: list.length, Array: page(list, start, ctx.p.Limit).map((b) => bookRow(b, ctx.member)) };
});

// hot words, most searched first
route('BookHome/getSearchKeyWord', () => ({
	Res: 0,
	Array: [...hotWords.entries()].sort((a, b) => b[1] - a[1]).slice(0, 10).map(([Name, Count]) => ({ Name, Count })),
}));

// one suggestion row for the typed keyword with the number of courses it finds
route('BookHome/getSearchBookKeyWord', (ctx) => {
	const kw = str(ctx.p.KeyWord).trim();
	if (!kw) return { Res: 0, Array: [] };
	return { Res: 0, Array: [{ Name: kw, KeyWord: kw, Count: [...books.values()].filter((b) => matches(b, kw)).length }] };
});

// Type = the app's platform; a banner may list the platforms it is for (none = all)
route('BookHome/getBanner', (ctx) => {
	const type = int(ctx.p.Type);
	return {
		Res: 0,
		Array: seed.Banners.filter((x) => !x.Platforms || x.Platforms.includes(type)).map((x) => ({ BannerKey: x.BannerKey, Img: x.Img, BookKey: x.BookKey, Title: str(x.Title) })),
	};
});

// Res 0 (with Version and Url) when the platform's current version is newer than VerCode, Res 1 when up to date
route('BookHome/getversioninfo', (ctx) => {
	const v = seed.Versions[String(int(ctx.p.Platform))] || seed.Versions['0'];
	if (cmpVersion(v.Version, ctx.p.VerCode) <= 0) return { Res: 1, Version: v.Version };
	const host = str(ctx.req.headers.host) || `127.0.0.1:${server.address().port}`;
	return { Res: 0, Version: v.Version, Url: `http://${host}/apk/${encodeURIComponent(v.File)}`, Note: str(v.Note) };
});

// the app sends the course key as "Platform"; counts downloads (used by the 免费榜 ranking)
route('BookHome/downBook', (ctx) => {
	const b = books.get(int(ctx.p.Platform !== undefined ? ctx.p.Platform : ctx.p.BookKey));
	if (!b) return { Res: 1, Msg: '课程不存在' };
	b.DownNum++;
	return { Res: 0, DownNum: b.DownNum };
});

// Res 0 when the course is (now) the member's: already owned, free by the price rules (price 0, or the member
// price), or covered by a paid bill; Res 1 when it has to be paid first; Res 2 unknown course
route('BookHome/buyBook', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const key = int(ctx.p.BookKey);
	const b = books.get(key);
	if (!b) return { Res: 2, Msg: '课程不存在' };
	if (owns(m, key)) return { Res: 0, IsBuy: 1 };
	const paidBill = [...bills.values()].some((x) => x.Paid && x.Kind === 'book' && x.MemberKey === m.MemberKey && x.BookKeys.includes(key));
	if (priceFor(b, m) === 0 || paidBill) {
		grant(m, key);
		return { Res: 0, IsBuy: 1 };
	}
	return { Res: 1, Msg: '请先购买', PayPrice: priceFor(b, m) };
});

route('BookHome/collectBook', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const key = int(ctx.p.BookKey);
	if (!books.has(key)) return { Res: 1, Msg: '课程不存在' };
	if (int(ctx.p.State) === 1) {
		if (!m.Collects.has(key)) m.Collects.set(key, Date.now());
	} else m.Collects.delete(key);
	return { Res: 0, IsCollect: m.Collects.has(key) ? 1 : 0 };
});

// ---- BookHome: comments and feedback

route('BookHome/addComment', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const key = int(ctx.p.BookKey), content = str(ctx.p.Content).trim();
	if (!books.has(key) || !content) return { Res: 1, Msg: '请填写评论内容' };
	const c = { CommentKey: nextCommentKey++, BookKey: key, MemberKey: m.MemberKey, Content: content, Time: Date.now(), PariseNum: 0, Replies: [] };
	comments.push(c);
	return { Res: 0, CommentKey: c.CommentKey };
});

route('BookHome/getCommentList', (ctx) => {
	const key = int(ctx.p.BookKey);
	const list = comments.filter((c) => !key || c.BookKey === key).sort((a, b) => b.Time - a.Time);
	return { Res: 0, Total: list.length, Array: page(list, ctx.p.Start, ctx.p.Limit).map(commentRow) };
});

route('BookHome/getMemberComment', (ctx) => {
	const key = int(ctx.p.MemberKey) || (ctx.member ? ctx.member.MemberKey : 0);
	if (!key) return NOT_LOGGED_IN;
	const list = comments.filter((c) => c.MemberKey === key).sort((a, b) => b.Time - a.Time);
	return { Res: 0, Total: list.length, Array: page(list, ctx.p.Start, ctx.p.Limit).map(commentRow) };
});

route('BookHome/getCommentDetail', (ctx) => {
	const c = comments.find((x) => x.CommentKey === int(ctx.p.CommentKey));
	if (!c) return { Res: 1, Msg: '评论不存在' };
	return {
		Res: 0,
		CommentDetail: Object.assign(commentRow(c), {
			ListReply: c.Replies.map((r) => {
				const m = memberOf(r.MemberKey);
				return { MemberKey: r.MemberKey, MemberName: m ? m.Name : '', UserIconAddr: m ? m.UserIconAddr || 'default.png' : 'default.png', Content: r.Content, CreateDate: fmtDate(r.Time) };
			}),
		}),
	};
});

// BookKey is not needed (the app sometimes sends 0): the comment knows its course
route('BookHome/addCommentReply', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const c = comments.find((x) => x.CommentKey === int(ctx.p.CommentKey));
	const content = str(ctx.p.Content).trim();
	if (!c || !content) return { Res: 1, Msg: '请填写回复内容' };
	c.Replies.push({ MemberKey: m.MemberKey, Content: content, Time: Date.now() });
	return { Res: 0, ReplyNum: c.Replies.length };
});

// one like per member (or per guest session) and comment; Res 2 = already liked
route('BookHome/pariseComment', (ctx) => {
	const c = comments.find((x) => x.CommentKey === int(ctx.p.CommentKey));
	if (!c) return { Res: 1, Msg: '评论不存在' };
	const who = `${c.CommentKey}:${ctx.member ? 'm' + ctx.member.MemberKey : 's' + ctx.session.sid}`;
	if (likes.has(who)) return { Res: 2, Msg: '已经赞过了', PariseNum: c.PariseNum };
	likes.add(who);
	c.PariseNum++;
	return { Res: 0, PariseNum: c.PariseNum };
});

route('BookHome/addFeedback', (ctx) => {
	const content = str(ctx.p.Content).trim();
	if (!content) return { Res: 1, Msg: '请填写反馈内容' };
	const f = { FeedbackKey: feedback.length + 1, MemberKey: ctx.member ? ctx.member.MemberKey : int(ctx.p.MemberKey), Content: content, CreateDate: fmtDate(Date.now()) };
	feedback.push(f);
	return { Res: 0, FeedbackKey: f.FeedbackKey };
});

// ---- Pay

function billBooks(list) {
	const keys = [...new Set(keyList(list))];
	if (!keys.length || keys.some((k) => !books.has(k))) return null;
	return keys.map((k) => books.get(k));
}

// PayEnable 0 when nothing in BookList costs anything (price 0) or the member owns it all; PayPrice = what the
// member pays for the courses not yet owned (member price rule for VIPs); MemberType = the member's Type
route('Pay/getBillPrice', (ctx) => {
	const m = ctx.member;
	const list = billBooks(ctx.p.BookList);
	const memberType = isVip(m) ? 1 : 0;
	if (!list) return { Res: 1, Msg: '课程不存在', PayEnable: 0, PayPrice: 0, MemberType: memberType };
	const due = list.filter((b) => !owns(m, b.BookKey));
	const payEnable = due.some((b) => basePrice(b) > 0) ? 1 : 0;
	const payPrice = due.reduce((s, b) => s + priceFor(b, m), 0);
	return { Res: m ? 0 : 100, PayEnable: payEnable, PayPrice: payPrice, MemberType: memberType, OriginalPrice: due.reduce((s, b) => s + Math.round(basePrice(b)), 0) };
});

// makes a course bill at the server's own price (the client's PayPrice is only echoed as ClientPrice); the bill is
// paid at once only when that price is 0
route('Pay/iospay', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const list = billBooks(ctx.p.BookList);
	if (!list) return { Res: 1, Msg: '课程不存在' };
	const due = list.filter((b) => !owns(m, b.BookKey));
	const bill = {
		BillNo: newBillNo(), Kind: 'book', MemberKey: m.MemberKey, BookKeys: list.map((b) => b.BookKey), Price: due.reduce((s, b) => s + priceFor(b, m), 0),
		ClientPrice: int(ctx.p.PayPrice), PayType: int(ctx.p.PayType), PayCode: str(ctx.p.PayCode), Mode: str(ctx.p.Mode), Created: Date.now(), Paid: false,
	};
	bills.set(bill.BillNo, bill);
	if (bill.Price === 0) markPaid(bill, 'free');
	return { Res: 0, BillNo: bill.BillNo, PayPrice: bill.Price, IsPaid: bill.Paid ? 1 : 0 };
});

route('Pay/paycomplete', (ctx) => {
	const bill = bills.get(str(ctx.p.BillNo).trim());
	if (!bill || !bill.Paid) return { Res: 1, Msg: bill ? '订单未支付' : '订单不存在' };
	return { Res: 0, BillNo: bill.BillNo, BookList: bill.Kind === 'book' ? bill.BookKeys.join(',') : '' };
});

route('Pay/getmemberprice', (ctx) => ({
	Res: 0, member1: int(seed.MemberPrices['1']), member2: int(seed.MemberPrices['2']), member3: int(seed.MemberPrices['3']),
	LocalMemberType: isVip(ctx.member) ? 1 : 0,
}));

// MemberType 1 month, 2 quarter, 3 year; the bill stays unpaid until Pay/notify
route('Pay/prepayopenmember', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const type = int(ctx.p.MemberType);
	if (!seed.MemberPrices[String(type)]) return { Res: 1, Msg: '会员类型错误' };
	const bill = {
		BillNo: newBillNo(), Kind: 'member', MemberKey: m.MemberKey, MemberType: type, Price: int(seed.MemberPrices[String(type)]),
		PayType: int(ctx.p.PayType), PayCode: str(ctx.p.PayCode), Created: Date.now(), Paid: false,
	};
	bills.set(bill.BillNo, bill);
	if (bill.Price === 0) markPaid(bill, 'free');
	return { Res: 0, BillNo: bill.BillNo, PayPrice: bill.Price };
});

route('Pay/openmember', (ctx) => {
	const bill = bills.get(str(ctx.p.BillNo).trim());
	if (!bill || bill.Kind !== 'member' || !bill.Paid) return { Res: 1, Msg: bill ? '订单未支付' : '订单不存在' };
	const m = memberOf(bill.MemberKey);
	const vip = vipLeft(m);
	return { Res: 0, Type: isVip(m) ? 1 : 0, MemberYear: vip.MemberYear, MemberDay: vip.MemberDay, VipEndDate: fmtDate(m.VipExpire).slice(0, 10) };
});

// The payment provider's callback (called by the app's WeChat/Alipay stand-ins when a test has made them pay, or
// by hand with curl): marks the bill paid when PayPrice is the bill's amount. Res 1 unknown bill, 2 wrong amount.
route('Pay/notify', (ctx) => {
	const bill = bills.get(str(ctx.p.BillNo).trim());
	if (!bill) return { Res: 1, Msg: '订单不存在' };
	if (int(ctx.p.PayPrice, -1) !== bill.Price) return { Res: 2, Msg: '金额不符', PayPrice: bill.Price };
	const already = bill.Paid ? 1 : 0;
	markPaid(bill, 'notify');
	return { Res: 0, BillNo: bill.BillNo, AlreadyPaid: already };
});

// ---- Forum

route('Forum/getCategory', (ctx) => ({
	Res: 0,
	Array: forumMains.map((c) => ({
		ForumMainColumnKey: c.ForumMainColumnKey, Name: c.Name,
		SubCategory: [...forumSubs.values()].filter((s) => s.ForumMainColumnKey === c.ForumMainColumnKey).map((s) => ({
			ForumMainColumnKey: s.ForumMainColumnKey, ForumSubColumnKey: s.ForumSubColumnKey, Name: s.Name,
			IsCollect: ctx.member && ctx.member.ForumCollects.has(s.ForumSubColumnKey) ? 1 : 0,
			PostNum: [...posts.values()].filter((p) => p.SrcForumPostsKey === 0 && p.ForumSubColumnKey === s.ForumSubColumnKey).length,
		})),
	})),
}));

// Threads ("PostArray"). MemberKey > 0: Type 0 = threads the member started, Type 100 = threads the member replied
// in. Otherwise the column keys (0 = any) and KeyWord (title, text or a reply) filter, and Type 0 sorts by last
// activity, 1 by creation (newest first), 2 keeps only the best (精华) threads.
route('Forum/getForumPostList', (ctx) => {
	const main = int(ctx.p.ForumMainColumnKey), sub = int(ctx.p.ForumSubColumnKey), type = int(ctx.p.Type), mk = int(ctx.p.MemberKey);
	const kw = str(ctx.p.KeyWord).trim().toLowerCase();
	let list;
	if (mk) {
		const m = memberOf(mk);
		list = !m ? [] : type === 100 ? joinedThreads(m) : threadsOf(m);
	} else {
		list = [...posts.values()].filter((p) => p.SrcForumPostsKey === 0);
	}
	list = list.filter((t) => {
		const s = forumSubs.get(t.ForumSubColumnKey);
		if (sub && t.ForumSubColumnKey !== sub) return false;
		if (main && (!s || s.ForumMainColumnKey !== main)) return false;
		if (type === 2 && !t.IsBest) return false;
		if (kw && ![t.Title, t.Content, ...repliesOf(t).map((r) => r.Content)].some((x) => str(x).toLowerCase().includes(kw))) return false;
		return true;
	});
	list.sort(type === 1 ? (a, b) => b.Time - a.Time : (a, b) => lastTime(b) - lastTime(a));
	return { Res: 0, Total: list.length, PostArray: page(list, ctx.p.Start, ctx.p.Limit).map((t) => threadRow(t, ctx.member)) };
});

// moderators of a sub-column (ForumSubColumnKey 0 = of every sub-column of the main column)
route('Forum/getFormManager', (ctx) => {
	const main = int(ctx.p.ForumMainColumnKey), sub = int(ctx.p.ForumSubColumnKey);
	const subs = [...forumSubs.values()].filter((s) => (sub ? s.ForumSubColumnKey === sub : s.ForumMainColumnKey === main));
	if (!subs.length) return { Res: 1, Msg: '版块不存在' };
	const keys = [...new Set(subs.flatMap((s) => s.Moderators))];
	return {
		Res: 0,
		Array: keys.map(memberOf).filter(Boolean).map((m) => ({ MemberKey: m.MemberKey, Name: m.Name, UserIconAddr: m.UserIconAddr || 'default.png' })),
	};
});

// Type 0 = new thread (Title required) in ForumSubColumnKey; Type 1 = reply to thread SrcForumPostsKey, to the floor
// ReplyPostsKey when that is a post of the thread. Files Img0..Img3 and Voice0..Voice2; TimeList = one duration (s)
// per clip, missing ones stored as "1", extra ones dropped. The main column follows from the sub-column (the app
// may send a stale ForumMainColumnKey). Posting earns forum points.
route('Forum/addForumPost', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const type = int(ctx.p.Type);
	const content = str(ctx.p.Content).trim();
	const imgs = [0, 1, 2, 3].map((i) => ctx.files['Img' + i]).filter((f) => f && f.data.length);
	const voices = [0, 1, 2].map((i) => ctx.files['Voice' + i]).filter((f) => f && f.data.length);
	let post;
	if (type === 0) {
		const sub = forumSubs.get(int(ctx.p.ForumSubColumnKey));
		const title = str(ctx.p.Title).trim();
		if (!sub) return { Res: 1, Msg: '版块不存在' };
		if (!title) return { Res: 1, Msg: '请填写标题' };
		post = { SrcForumPostsKey: 0, ReplyPostsKey: 0, ForumSubColumnKey: sub.ForumSubColumnKey, Title: title, IsBest: 0 };
	} else if (type === 1) {
		const src = posts.get(int(ctx.p.SrcForumPostsKey));
		const thread = src ? threadOf(src) : null;
		if (!thread) return { Res: 1, Msg: '帖子不存在' };
		if (!content && !imgs.length && !voices.length) return { Res: 1, Msg: '请填写内容' };
		const target = posts.get(int(ctx.p.ReplyPostsKey));
		const replyTo = target && threadOf(target) === thread ? target.ForumPostsKey : 0;
		post = { SrcForumPostsKey: thread.ForumPostsKey, ReplyPostsKey: replyTo, ForumSubColumnKey: thread.ForumSubColumnKey, Title: '', IsBest: 0 };
	} else return { Res: 1, Msg: 'Type 只能是0或1' };
	const times = str(ctx.p.TimeList).split(',').map((x) => x.trim());
	Object.assign(post, {
		ForumPostsKey: nextPostKey++, MemberKey: m.MemberKey, Content: content, Time: Date.now(), LookNum: 0,
		ImgList: imgs.map((f) => saveUpload(f, 'img/forum', '.jpg')).join(','),
		VoiceList: voices.map((f) => saveUpload(f, 'img/forum', '.wav')).join(','),
		TimeList: voices.map((f, i) => (/^\d+$/.test(times[i] || '') ? times[i] : '1')).join(','),
	});
	posts.set(post.ForumPostsKey, post);
	m.ForumPoint += type === 0 ? rules.PointsForThread : rules.PointsForReply;
	return { Res: 0, ForumPostsKey: post.ForumPostsKey, ImgList: post.ImgList, VoiceList: post.VoiceList };
});

// the thread (row 0, 楼主) and its replies in order, paged; opening page 1 counts a look
route('Forum/getForumPostDetail', (ctx) => {
	const p = posts.get(int(ctx.p.ForumPostsKey));
	const t = p ? threadOf(p) : null;
	if (!t) return { Res: 1, Msg: '帖子不存在' };
	if (int(ctx.p.Start) === 0) t.LookNum++;
	if (ctx.member) ctx.member.ThreadSeen.set(t.ForumPostsKey, Date.now());
	const sub = forumSubs.get(t.ForumSubColumnKey);
	const all = [t, ...repliesOf(t)];
	const rows = all.map((x, i) => {
		const m = memberOf(x.MemberKey), target = x.ReplyPostsKey ? posts.get(x.ReplyPostsKey) : null, tm = target ? memberOf(target.MemberKey) : null;
		return {
			ForumPostsKey: x.ForumPostsKey, SrcForumPostsKey: x.SrcForumPostsKey, ReplyPostsKey: x.ReplyPostsKey, Floor: i + 1,
			ReplyMemberName: tm ? tm.Name : '', ForumMainColumnKey: sub ? sub.ForumMainColumnKey : 0, ForumSubColumnKey: t.ForumSubColumnKey,
			ForumSubColumnName: sub ? sub.Name : '', Title: i === 0 ? t.Title : '', Content: x.Content, ImgList: x.ImgList, VoiceList: x.VoiceList,
			TimeList: x.TimeList, MemberKey: x.MemberKey, MemberName: m ? m.Name : '', UserIconAddr: m ? m.UserIconAddr || 'default.png' : 'default.png',
			CreateDate: fmtDate(x.Time), TimeToNowText: timeToNowText(x.Time), LookNum: t.LookNum, ReplyNum: all.length - 1,
		};
	});
	return { Res: 0, Total: rows.length, LookNum: t.LookNum, ReplyNum: all.length - 1, Array: page(rows, ctx.p.Start, ctx.p.Limit) };
});

route('Forum/collectForumSubColumn', (ctx) => {
	const m = ctx.member;
	if (!m) return NOT_LOGGED_IN;
	const key = int(ctx.p.ForumSubColumnKey);
	if (!forumSubs.has(key)) return { Res: 1, Msg: '版块不存在' };
	if (int(ctx.p.State) === 1) m.ForumCollects.add(key);
	else m.ForumCollects.delete(key);
	return { Res: 0, IsCollect: m.ForumCollects.has(key) ? 1 : 0 };
});

// ------------------------------------------------------------------------------------------------ dev helpers

const devRoutes = {
	// the stand-in's SMS/e-mail outbox: the last code sent to a phone number or e-mail address
	'/dev/lastcode': (q) => {
		const list = outbox.get(str(q.get('to')).trim());
		if (!list || !list.length) return { Res: 1, Msg: 'no code sent there' };
		const last = list[list.length - 1];
		return { Res: 0, To: q.get('to'), Code: last.Code, Purpose: last.Purpose, Time: fmtDate(last.Time) };
	},
	'/dev/feedback': () => ({ Res: 0, Array: feedback }),
};

// ------------------------------------------------------------------------------------------------ HTTP

function parseUrlencoded(buf, into) {
	for (const [k, v] of new URLSearchParams(buf.toString('utf8'))) into[k] = v;
}

// multipart/form-data, binary-safe: text parts go to fields, parts with a filename to files
function parseMultipart(buf, boundary, fields, files) {
	const delim = Buffer.from('--' + boundary);
	let pos = buf.indexOf(delim);
	while (pos !== -1) {
		pos += delim.length;
		if (buf[pos] === 0x2d && buf[pos + 1] === 0x2d) break; // closing delimiter
		if (buf[pos] === 0x0d && buf[pos + 1] === 0x0a) pos += 2;
		const headEnd = buf.indexOf('\r\n\r\n', pos);
		if (headEnd === -1) break;
		const head = buf.slice(pos, headEnd).toString('utf8');
		const next = buf.indexOf(Buffer.concat([Buffer.from('\r\n'), delim]), headEnd + 4);
		const end = next === -1 ? buf.length : next;
		const data = buf.slice(headEnd + 4, end);
		const disp = /content-disposition:([^\r\n]*)/i.exec(head);
		const name = disp && /\bname="([^"]*)"/i.exec(disp[1]);
		const filename = disp && /\bfilename="([^"]*)"/i.exec(disp[1]);
		const type = /content-type:\s*([^\r\n]*)/i.exec(head);
		if (name) {
			if (filename) files[name[1]] = { filename: filename[1], contentType: type ? type[1].trim() : '', data: Buffer.from(data) };
			else fields[name[1]] = data.toString('utf8');
		}
		if (next === -1) break;
		pos = next + 2;
	}
}

function sendJson(res, status, obj, extraHeaders) {
	const body = Buffer.from(JSON.stringify(obj), 'utf8');
	res.writeHead(status, Object.assign({ 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': body.length, 'Cache-Control': 'no-store' }, extraHeaders));
	res.end(body);
}

const MIME = {
	'.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg', '.gif': 'image/gif', '.wav': 'audio/wav', '.mp3': 'audio/mpeg',
	'.amr': 'audio/amr', '.mp4': 'video/mp4', '.book': 'application/zip', '.zip': 'application/zip', '.apk': 'application/vnd.android.package-archive',
};
const STATIC_PREFIXES = ['img/bk/', 'img/member/', 'img/forum/', 'book/', 'apk/'];

// GET/HEAD of files/<same path>, with single byte ranges (Range: bytes=a-b, a-, -n)
function serveStatic(req, res, rel) {
	let decoded;
	try {
		decoded = decodeURIComponent(rel);
	} catch (e) {
		return sendJson(res, 400, { Res: -1, Msg: 'bad path' });
	}
	if (decoded.split('/').some((s) => s === '..' || s === '.') || decoded.includes('\0') || decoded.includes('\\')) return sendJson(res, 400, { Res: -1, Msg: 'bad path' });
	const file = path.join(FILES, decoded);
	let st;
	try {
		st = fs.statSync(file);
	} catch (e) {
		st = null;
	}
	if (!st || !st.isFile()) return sendJson(res, 404, { Res: 404, Msg: 'not found: ' + decoded });
	const size = st.size;
	const headers = {
		'Content-Type': MIME[path.extname(file).toLowerCase()] || 'application/octet-stream', 'Accept-Ranges': 'bytes',
		'Last-Modified': st.mtime.toUTCString(),
	};
	let start = 0, end = size - 1, status = 200;
	const range = str(req.headers.range).trim();
	const m = /^bytes=(\d*)-(\d*)$/.exec(range);
	if (m && (m[1] !== '' || m[2] !== '')) {
		if (m[1] === '') {
			start = Math.max(0, size - parseInt(m[2], 10));
		} else {
			start = parseInt(m[1], 10);
			if (m[2] !== '') end = Math.min(end, parseInt(m[2], 10));
		}
		if (start >= size || start > end) {
			res.writeHead(416, Object.assign(headers, { 'Content-Range': `bytes */${size}`, 'Content-Length': 0 }));
			return res.end();
		}
		status = 206;
		headers['Content-Range'] = `bytes ${start}-${end}/${size}`;
	}
	headers['Content-Length'] = size === 0 ? 0 : end - start + 1;
	res.writeHead(status, headers);
	if (req.method === 'HEAD' || size === 0) return res.end();
	fs.createReadStream(file, { start, end }).pipe(res);
}

function getSession(req) {
	const cookie = str(req.headers.cookie);
	const m = /(?:^|;\s*)SID=([0-9a-f]{32})/.exec(cookie);
	if (m && sessions.has(m[1])) return { session: sessions.get(m[1]), isNew: false };
	const sid = crypto.randomBytes(16).toString('hex');
	const session = { sid, memberKey: 0, findPwd: null, created: Date.now() };
	sessions.set(sid, session);
	return { session, isNew: true };
}

const MAX_BODY = 32 * 1024 * 1024;

const server = http.createServer((req, res) => {
	// not new URL(): a path such as //book/1.book would be read as a host
	const qAt = req.url.indexOf('?');
	const query = new URLSearchParams(qAt === -1 ? '' : req.url.slice(qAt + 1));
	const rel = (qAt === -1 ? req.url : req.url.slice(0, qAt)).replace(/\/{2,}/g, '/').replace(/^\//, '');

	if ((req.method === 'GET' || req.method === 'HEAD') && STATIC_PREFIXES.some((p) => rel.startsWith(p))) return serveStatic(req, res, rel);
	if (req.method === 'GET' && devRoutes['/' + rel]) return sendJson(res, 200, devRoutes['/' + rel](query));

	const handler = routes.get(rel.replace(/\/$/, '').toLowerCase());
	if (!handler || (req.method !== 'POST' && req.method !== 'GET')) {
		req.resume();
		return sendJson(res, 404, { Res: -1, Msg: 'unknown endpoint: ' + req.method + ' /' + rel });
	}

	const chunks = [];
	let size = 0;
	req.on('data', (c) => {
		size += c.length;
		if (size <= MAX_BODY) chunks.push(c);
	});
	req.on('end', () => {
		if (size > MAX_BODY) return sendJson(res, 413, { Res: -1, Msg: 'request too large' });
		const body = Buffer.concat(chunks);
		const fields = {}, files = {};
		for (const [k, v] of query) fields[k] = v;
		const ctype = str(req.headers['content-type']);
		const boundary = /boundary=(?:"([^"]+)"|([^;]+))/i.exec(ctype);
		if (/multipart\/form-data/i.test(ctype) && boundary) parseMultipart(body, boundary[1] || boundary[2].trim(), fields, files);
		else if (body.length && !/application\/json/i.test(ctype)) parseUrlencoded(body, fields);
		else if (body.length) {
			try {
				Object.assign(fields, JSON.parse(body.toString('utf8')));
			} catch (e) { /* not JSON after all: no fields */ }
		}
		const { session, isNew } = getSession(req);
		const ctx = { p: fields, files, session, member: memberOf(session.memberKey), req };
		let answer, status = 200;
		try {
			answer = handler(ctx);
		} catch (e) {
			console.error(e);
			answer = { Res: -1, Msg: 'server error: ' + e.message };
			status = 500;
		}
		const headers = isNew ? { 'Set-Cookie': `SID=${session.sid}; Path=/; HttpOnly` } : {};
		console.log(`${new Date().toISOString()} ${req.method} /${rel} -> Res ${answer.Res}${ctx.member ? ' (member ' + ctx.member.MemberKey + ')' : ''}`);
		sendJson(res, status, answer, headers);
	});
});

const port = process.argv[2] === undefined ? 8090 : int(process.argv[2], -1);
if (port < 0 || port > 65535) {
	console.error('usage: node server.js [port]');
	process.exit(2);
}
server.listen(port, '127.0.0.1', () => {
	console.log(`course server stand-in listening on http://127.0.0.1:${server.address().port}/`);
});
for (const sig of ['SIGINT', 'SIGTERM']) {
	process.on(sig, () => {
		server.close(() => process.exit(0));
		setTimeout(() => process.exit(0), 500).unref();
	});
}
