#!/usr/bin/env python3
"""Stand-in for the HTTP servers the app talks to, which can't be had here:

- the app's own backend: sign-up (https://chat.example/api/register, /api/verifikasi,
  /api/resend, /api/forgot), file upload (https://messenger.example/api/file) and download
  (http://messenger.example/uploads/<name>);
- the venue search (https://api.foursquare.com/v2/venues/explore);
- the map picture renderer (http://m.nokia.me/?c=<lat>,<lng>&...&h=<height>&w=<width>), a plain
  stand-in: it draws no map, and answers a PNG of the asked size in one solid colour.

Python 3 standard library only. Listens on 127.0.0.1, port 443 (https, with the certificate
servers/start.sh makes) and port 80 (http); a JVM reaches it by the names above through the hosts
file servers/hosts (-Djdk.net.hosts.file). Started and stopped by servers/start.sh / stop.sh.

Sign-up is a plain sign-in service: it "mails" by appending one line "<email> <username> <code>"
(a resend mails a new code; "<email> <username> <new password>" after a forgotten password) to
target/servers/mail.log, keeps its accounts in target/servers/backend-state.json, and on
verification makes the Prosody account (prosodyctl register) with which the app then logs in.
Uploads need a Prosody user and its password, checked against Prosody's stored SCRAM keys; files
are kept in target/servers/uploads/. Venues come from venues.json beside this file.
"""

import hashlib
import hmac
import json
import math
import mimetypes
import os
import re
import secrets
import ssl
import struct
import subprocess
import sys
import threading
import zlib
from email.message import Message
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.normpath(os.path.join(HERE, "..", ".."))
OUT = os.path.join(ROOT, "target", "servers")
PROSODY_CONFIG = os.path.join(ROOT, "servers", "prosody.cfg.lua")
PROSODY_DATA = os.path.join(OUT, "prosody-data")
XMPP_HOST = "messenger.example"
STATE_FILE = os.path.join(OUT, "backend-state.json")
MAIL_LOG = os.path.join(OUT, "mail.log")
UPLOADS = os.path.join(OUT, "uploads")
VENUES_FILE = os.path.join(HERE, "venues.json")
CERT = os.path.join(OUT, "server.crt")
KEY = os.path.join(OUT, "server.key")
LISTEN = "127.0.0.1"

state_lock = threading.Lock()


# ---------------------------------------------------------------- sign-up state and "mail"

def load_state():
    if not os.path.exists(STATE_FILE):
        return {"accounts": {}}
    with open(STATE_FILE, encoding="utf-8") as f:
        return json.load(f)


def save_state(state):
    tmp = STATE_FILE + ".tmp"
    with open(tmp, "w", encoding="utf-8") as f:
        json.dump(state, f, indent=1, sort_keys=True)
    os.replace(tmp, STATE_FILE)


def send_mail(email, username, text):
    with open(MAIL_LOG, "a", encoding="utf-8") as f:
        f.write("%s %s %s\n" % (email, username, text))


def localpart(username):
    """The account name as Prosody keeps it: the part before '@', lower case (nodeprep)."""
    return username.split("@", 1)[0].strip().lower()


def answer(success, message):
    """The JSON entity.LoginRequest reads."""
    return {"success": success, "message": message}


# ---------------------------------------------------------------- Prosody accounts

def prosody_encode(s):
    """Prosody's datamanager file-name encoding: every non-alphanumeric byte as %xx."""
    return "".join(c if c.isascii() and c.isalnum() else "".join("%%%02x" % b for b in c.encode("utf-8"))
                   for c in s)


def prosody_account(user):
    """The fields of the account's store file (internal_hashed), or None without an account."""
    path = os.path.join(PROSODY_DATA, prosody_encode(XMPP_HOST), "accounts", prosody_encode(user) + ".dat")
    try:
        with open(path, encoding="utf-8") as f:
            text = f.read()
    except OSError:
        return None
    fields = {}
    for key, value in re.findall(r'\["(\w+)"\]\s*=\s*("(?:[^"\\]|\\.)*"|[-0-9.]+)', text):
        fields[key] = value[1:-1] if value.startswith('"') else float(value)
    return fields


def prosody_password_ok(user, password):
    """SCRAM-SHA-1 check against the stored keys, as mod_auth_internal_hashed does."""
    account = prosody_account(user)
    if not account or "salt" not in account or "stored_key" not in account:
        return False
    salted = hashlib.pbkdf2_hmac("sha1", password.encode("utf-8"), account["salt"].encode("utf-8"),
                                 int(account["iteration_count"]))
    client_key = hmac.new(salted, b"Client Key", hashlib.sha1).digest()
    stored_key = hashlib.sha1(client_key).hexdigest()
    return hmac.compare_digest(stored_key, account["stored_key"].lower())


def prosodyctl(args, stdin=None):
    result = subprocess.run(["prosodyctl", "--config", PROSODY_CONFIG] + args, input=stdin,
                            capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write("prosodyctl %s failed: %s%s\n" % (args[0], result.stdout, result.stderr))
    return result.returncode == 0


# ---------------------------------------------------------------- sign-up routes

def api_register(form):
    fields = {}
    for name in ("nama", "username", "pic", "password", "email"):
        fields[name] = form.get(name, "") if name == "password" else form.get(name, "").strip()
        if not fields[name]:
            return answer(False, "Data pendaftaran belum lengkap (%s)" % name)
    user = localpart(fields["username"])
    if not user or re.search(r'[\s"&\'/:<>@]', user):
        return answer(False, "Username tidak valid")
    with state_lock:
        state = load_state()
        accounts = state["accounts"]
        if user in accounts or prosody_account(user) is not None:
            return answer(False, "Username sudah terdaftar")
        for other in accounts.values():
            if other["email"].lower() == fields["email"].lower():
                return answer(False, "Email sudah terdaftar")
        code = "%06d" % secrets.randbelow(1000000)
        accounts[user] = {
            "nama": fields["nama"],
            "pic": fields["pic"],
            "email": fields["email"],
            "password": fields["password"],
            "code": code,
            "verified": False,
        }
        save_state(state)
        send_mail(fields["email"], user, code)
    return answer(True, "Pendaftaran berhasil, kode verifikasi telah dikirim ke " + fields["email"])


def api_verifikasi(form):
    user = localpart(form.get("username", ""))
    code = form.get("code", "").strip()
    with state_lock:
        state = load_state()
        account = state["accounts"].get(user)
        if account is None:
            return answer(False, "Username tidak terdaftar")
        if account["verified"]:
            return answer(False, "Akun sudah diverifikasi, silakan login")
        if code != account["code"]:
            return answer(False, "Kode verifikasi salah")
        if not prosodyctl(["register", user, XMPP_HOST, account["password"]]):
            return answer(False, "Akun gagal dibuat, coba lagi")
        account["verified"] = True
        del account["password"]
        del account["code"]
        save_state(state)
    return answer(True, "Verifikasi berhasil, silakan login")


def api_resend(form):
    user = localpart(form.get("username", ""))
    with state_lock:
        state = load_state()
        account = state["accounts"].get(user)
        if account is None:
            return answer(False, "Username tidak terdaftar")
        if account["verified"]:
            return answer(False, "Akun sudah diverifikasi, silakan login")
        account["code"] = "%06d" % secrets.randbelow(1000000)
        save_state(state)
        send_mail(account["email"], user, account["code"])
    return answer(True, "Kode verifikasi telah dikirim ulang ke " + account["email"])


def api_forgot(form):
    email = form.get("email", "").strip()
    with state_lock:
        found = None
        for user, account in load_state()["accounts"].items():
            if email and account["email"].lower() == email.lower():
                found = user, account
        if found is None:
            return answer(False, "Email tidak terdaftar")
        user, account = found
        if not account["verified"]:
            return answer(False, "Akun belum diverifikasi")
        password = secrets.token_hex(4)
        if not prosodyctl(["passwd", user + "@" + XMPP_HOST], stdin="%s\n%s\n" % (password, password)):
            return answer(False, "Password gagal diganti, coba lagi")
        send_mail(account["email"], user, password)
    return answer(True, "Password baru telah dikirim ke " + account["email"])


# ---------------------------------------------------------------- files

def image_info(data):
    """(type, width, height) of a PNG, GIF or JPEG, else None."""
    if data[:8] == b"\x89PNG\r\n\x1a\n" and len(data) >= 24:
        w, h = struct.unpack(">II", data[16:24])
        return "png", w, h
    if data[:6] in (b"GIF87a", b"GIF89a") and len(data) >= 10:
        w, h = struct.unpack("<HH", data[6:10])
        return "gif", w, h
    if data[:2] == b"\xff\xd8":
        i = 2
        while i + 9 < len(data):
            if data[i] != 0xFF:
                i += 1
                continue
            marker = data[i + 1]
            if marker in (0xD8, 0x01) or 0xD0 <= marker <= 0xD7 or marker == 0xFF:
                i += 1 if marker == 0xFF else 2
                continue
            length = struct.unpack(">H", data[i + 2:i + 4])[0]
            if 0xC0 <= marker <= 0xCF and marker not in (0xC4, 0xC8, 0xCC):
                h, w = struct.unpack(">HH", data[i + 5:i + 9])
                return "jpeg", w, h
            i += 2 + length
    return None


def header_params(value):
    m = Message()
    m["x"] = value
    return m


def parse_multipart(content_type, body):
    """{name: value} for the fields and {name: (filename, bytes)} for the files."""
    boundary = header_params(content_type).get_param("boundary", header="x")
    fields, files = {}, {}
    if not boundary:
        return fields, files
    delimiter = b"--" + boundary.encode("latin-1")
    for part in body.split(delimiter)[1:]:
        if part.startswith(b"--"):
            break
        if part.startswith(b"\r\n"):
            part = part[2:]
        if part.endswith(b"\r\n"):
            part = part[:-2]
        head, _, data = part.partition(b"\r\n\r\n")
        disposition = ""
        for line in head.decode("utf-8", "replace").split("\r\n"):
            key, _, value = line.partition(":")
            if key.strip().lower() == "content-disposition":
                disposition = value.strip()
        params = header_params(disposition)
        name = params.get_param("name", header="x")
        filename = params.get_param("filename", header="x")
        if name is None:
            continue
        if filename is not None:
            files[name] = (filename, data)
        else:
            fields[name] = data.decode("utf-8", "replace")
    return fields, files


def api_file(fields, files):
    """Stores the upload; the answer is what entity.FileRequest / entity.Content read."""
    user = localpart(fields.get("username", ""))
    if not user or not prosody_password_ok(user, fields.get("password", "")):
        return {"success": False, "message": "Username atau password salah"}
    if "userfile" not in files or not files["userfile"][0]:
        return {"success": False, "message": "Tidak ada file yang diunggah"}
    client_name, data = files["userfile"]
    client_name = os.path.basename(client_name.replace("\\", "/"))
    ext = os.path.splitext(client_name)[1].lower()
    raw_name = secrets.token_hex(16)
    file_name = raw_name + ext
    os.makedirs(UPLOADS, exist_ok=True)
    with open(os.path.join(UPLOADS, file_name), "wb") as f:
        f.write(data)
    image = image_info(data)
    return {
        "success": True,
        "message": "File berhasil diunggah",
        "content": {
            "file_name": file_name,
            "file_type": mimetypes.guess_type(client_name)[0] or "application/octet-stream",
            "file_path": UPLOADS + "/",
            "full_path": os.path.join(UPLOADS, file_name),
            "raw_name": raw_name,
            "orig_name": client_name,
            "client_name": client_name,
            "file_ext": ext,
            # kilobytes of 1000 bytes: UploadResultListener multiplies by 1000
            "file_size": len(data) / 1000.0,
            "is_image": image is not None,
            "image_width": str(image[1]) if image else "",
            "image_height": str(image[2]) if image else "",
            "image_type": image[0] if image else "",
            "image_size_str": 'width="%d" height="%d"' % (image[1], image[2]) if image else "",
        },
    }


# ---------------------------------------------------------------- venues

def distance_m(lat1, lng1, lat2, lng2):
    r = 6371000.0
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 2 * r * math.asin(math.sqrt(a))


def venues_explore(query):
    """Foursquare's explore answer: meta, and response.groups[0].items[].venue, nearest first."""
    request_id = secrets.token_hex(12)
    try:
        lat, lng = [float(v) for v in query.get("ll", "").split(",")]
    except ValueError:
        return 400, {"meta": {"code": 400, "errorType": "param_error",
                              "errorDetail": "Must provide parameter ll", "requestId": request_id},
                     "response": {}}
    try:
        radius = float(query["radius"]) if query.get("radius") else None
    except ValueError:
        return 400, {"meta": {"code": 400, "errorType": "param_error",
                              "errorDetail": "radius must be a number", "requestId": request_id},
                     "response": {}}
    with open(VENUES_FILE, encoding="utf-8") as f:
        data = json.load(f)
    area = data["area"]
    found = []
    for v in data["venues"]:
        d = distance_m(lat, lng, v["lat"], v["lng"])
        if radius is None or d <= radius:
            found.append((d, v))
    found.sort(key=lambda x: x[0])
    items = []
    for d, v in found:
        location = {
            "address": v["address"],
            "lat": v["lat"],
            "lng": v["lng"],
            "distance": int(round(d)),
            "postalCode": area["postalCode"],
            "cc": area["cc"],
            "city": area["city"],
            "state": area["state"],
            "country": area["country"],
            "formattedAddress": [v["address"], "%s %s" % (area["city"], area["postalCode"]),
                                 area["state"], area["country"]],
        }
        category = dict(v["category"])
        category["primary"] = True
        items.append({
            "reasons": {"count": 0, "items": [{"summary": "This spot is popular", "type": "general",
                                               "reasonName": "globalInteractionReason"}]},
            "venue": {"id": v["id"], "name": v["name"], "location": location, "categories": [category]},
            "referralId": "e-0-%s-%d" % (v["id"], len(items)),
        })
    response = {
        "headerLocation": area["name"],
        "headerFullLocation": "%s, %s" % (area["name"], area["city"]),
        "headerLocationGranularity": "neighborhood",
        "totalResults": len(items),
        "groups": [{"type": "Recommended Places", "name": "recommended", "items": items}],
    }
    return 200, {"meta": {"code": 200, "requestId": request_id}, "response": response}


# ---------------------------------------------------------------- map pictures (plain stand-in)

def solid_png(width, height, rgb=(200, 230, 201)):
    """A PNG of width x height pixels, all of one colour (8-bit RGB, no filter)."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    row = b"\x00" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- HTTP

FORM_ROUTES = {
    ("chat.example", "/api/register"): api_register,
    ("chat.example", "/api/verifikasi"): api_verifikasi,
    ("chat.example", "/api/resend"): api_resend,
    ("chat.example", "/api/forgot"): api_forgot,
}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    secure = False

    def host(self):
        return re.sub(r":\d+$", "", self.headers.get("Host") or "").lower()

    def send_bytes(self, status, data, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_json(self, status, obj):
        self.send_bytes(status, json.dumps(obj).encode("utf-8"), "application/json; charset=utf-8")

    def not_found(self):
        self.send_json(404, {"success": False, "message": "Not found: %s %s%s" % (self.command, self.host(), self.path)})

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def do_POST(self):
        host, path = self.host(), urlsplit(self.path).path
        body = self.body()
        content_type = self.headers.get("Content-Type") or ""
        if self.secure and (host, path) in FORM_ROUTES:
            if content_type.startswith("multipart/form-data"):
                form = parse_multipart(content_type, body)[0]
            else:
                form = {k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
            self.send_json(200, FORM_ROUTES[(host, path)](form))
        elif self.secure and host == XMPP_HOST and path == "/api/file":
            if content_type.startswith("multipart/form-data"):
                fields, files = parse_multipart(content_type, body)
            else:
                fields = {k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}
                files = {}
            self.send_json(200, api_file(fields, files))
        else:
            self.not_found()

    def do_GET(self):
        host, url = self.host(), urlsplit(self.path)
        if not self.secure and host == XMPP_HOST and url.path.startswith("/uploads/"):
            name = url.path[len("/uploads/"):]
            path = os.path.join(UPLOADS, name)
            if not name or "/" in name or name.startswith(".") or not os.path.isfile(path):
                self.not_found()
                return
            with open(path, "rb") as f:
                data = f.read()
            self.send_bytes(200, data, mimetypes.guess_type(name)[0] or "application/octet-stream")
        elif self.secure and host == "api.foursquare.com" and url.path == "/v2/venues/explore":
            status, obj = venues_explore({k: v[0] for k, v in parse_qs(url.query).items()})
            self.send_json(status, obj)
        elif not self.secure and host == "m.nokia.me" and url.path == "/":
            query = parse_qs(url.query)
            try:
                width, height = int(query["w"][0]), int(query["h"][0])
            except (KeyError, ValueError):
                self.send_json(400, {"success": False, "message": "w and h are needed"})
                return
            self.send_bytes(200, solid_png(width, height), "image/png")
        else:
            self.not_found()


class SecureHandler(Handler):
    secure = True


def main():
    os.makedirs(OUT, exist_ok=True)
    os.makedirs(UPLOADS, exist_ok=True)
    https = ThreadingHTTPServer((LISTEN, 443), SecureHandler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(CERT, KEY)
    # The handshake happens in the request's thread, on its first read.
    https.socket = context.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    http = ThreadingHTTPServer((LISTEN, 80), Handler)
    for server in (https, http):
        server.daemon_threads = True
        threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.stderr.write("backend stand-in on https://%s:443 and http://%s:80\n" % (LISTEN, LISTEN))
    sys.stderr.flush()
    threading.Event().wait()


if __name__ == "__main__":
    main()
