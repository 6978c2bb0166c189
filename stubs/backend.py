#!/usr/bin/env python3
"""Stand-in for the UrMomentz backend and its file storage, for running and testing the app here.

It is not the real service: it keeps users, recordings, coordinates and files in memory, answers
the JSON requests that BackEndApiDataLoader sends (the contract is in the README), and stores and
returns the bytes that the app uploads and downloads. Every answer is computed from what it was
sent. Start it with `python3 stubs/backend.py [port]` (8088 by default, the port that the app's
string resources name).
"""
import itertools
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

PLANS = [
    {"membershipType": "Silver", "membership_size": 100, "byteType": "MB"},
    {"membershipType": "Gold", "membership_size": 500, "byteType": "MB"},
    {"membershipType": "Diamond", "membership_size": 1, "byteType": "GB"},
]
# What a new account starts with; a registration may give any of these itself.
SETTINGS = {"recordMode": "Audio", "recordLevel": "", "recordQuality": "", "passcode": "",
            "alertPasscode": False, "gps": False, "stealth": False, "cameraFacing": "Back camera",
            "cameraType": "", "cameraTypeValue": ""}

lock = threading.Lock()
users = {}        # email -> user, with its password and disabled flag
recordings = {}   # recordingID -> recording
recording_ids = itertools.count(1)  # never reused, even after a DELETE
coordinates = {}  # recordingID -> [coordinate]
files = {}        # (email, fileName) -> bytes


def public(user):
    return {k: v for k, v in user.items() if k not in ("password", "disabled")}


def user_by_pkid(pkid):
    return next((u for u in users.values() if str(u["pkid"]) == str(pkid)), None)


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body=None, raw=None):
        data = raw if raw is not None else json.dumps(body if body is not None else {}).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/octet-stream" if raw is not None else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def route(self, method):
        url = urlparse(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        if parts[:1] == ["storage"] and len(parts) == 3:
            return self.storage(method, parts[1], parts[2])
        if parts[:1] != ["api"] or len(parts) < 2:
            return self.reply(404, {"message": "no such path"})
        raw = self.body()
        data = json.loads(raw) if raw and method in ("POST", "PUT") else {}
        with lock:
            status, answer = self.api(method, parts[1], parts[2:], data, parse_qs(url.query))
        self.reply(status, answer)

    def storage(self, method, email, name):
        if method == "PUT":
            content = self.body()
            with lock:
                files[(email, name)] = content
            return self.reply(200, {"size": len(content)})
        with lock:
            content = files.get((email, name))
        if content is None:
            return self.reply(404, {"message": "no such file"})
        self.reply(200, raw=content)

    def api(self, method, name, rest, data, query):
        if method == "POST" and name == "registration":
            if data.get("email", "") in users:
                return 409, {"message": "email taken"}
            user = dict(SETTINGS, pkid=len(users) + 1, email=data.get("email", ""),
                        username=data.get("username", ""), **PLANS[0])
            user.update({k: data[k] for k in SETTINGS if k in data})
            user.update(password=data.get("password", ""), disabled=False)
            users[user["email"]] = user
            return 200, public(user)
        if method == "POST" and name == "signin":
            user = users.get(data.get("email", ""))
            if user is None or user["password"] != data.get("password"):
                return 401, {"message": "wrong email or password"}
            if user["disabled"]:
                return 403, {"message": "account disabled"}
            return 200, public(user)
        if method == "POST" and name == "forgetpassword":
            return (200, {"message": "mail sent"}) if data.get("email") in users else (404, {"message": "unknown email"})
        if method == "POST" and name == "recording":
            if user_by_pkid(data.get("pkid")) is None:
                return 404, {"message": "unknown user"}
            rid = next(recording_ids)
            recording = dict(data, recordingID=rid, fileName="%d_%s" % (rid, data.get("fileName", "")))
            recordings[rid] = recording
            return 200, {"recordingID": str(rid), "fileName": recording["fileName"]}
        if method == "GET" and name == "recording" and rest:
            recording = recordings.get(int(rest[0]))
            return (200, recording) if recording else (404, {"message": "unknown recording"})
        if method == "DELETE" and name == "recording" and rest:
            return (200, {}) if recordings.pop(int(rest[0]), None) else (404, {"message": "unknown recording"})
        if method == "POST" and name == "coordinates":
            rid = int(data.get("RecordingId", 0))
            if rid not in recordings:
                return 404, {"message": "unknown recording"}
            coordinates.setdefault(rid, []).append(
                {k: data.get(k) for k in ("Latitude", "Longitude", "Address")})
            return 200, {}
        if method == "GET" and name == "coordinates":
            return 200, coordinates.get(int(query.get("recordingId", ["0"])[0]), [])
        if method == "PUT" and name == "updatesize":
            recording = recordings.get(int(data.get("recordingId", 0)))
            if recording is None:
                return 404, {"message": "unknown recording"}
            recording["size"] = data.get("size")
            return 200, {}
        if method == "PUT" and name == "preference":
            user = user_by_pkid(data.get("pkid"))
            if user is None:
                return 404, {"message": "unknown user"}
            user.update({k: data[k] for k in SETTINGS if k in data})
            return 200, public(user)
        if method == "GET" and name == "memberships":
            return 200, PLANS
        if method == "PUT" and name == "membership":
            user, plan = user_by_pkid(data.get("pkid")), [p for p in PLANS if p["membershipType"] == data.get("membershipType")]
            if user is None or not plan:
                return 404, {"message": "unknown user or plan"}
            user.update(plan[0])
            return 200, public(user)
        if method == "GET" and name == "disable" and rest:
            user = user_by_pkid(rest[0])
            if user is None:
                return 404, {"message": "unknown user"}
            user["disabled"] = True
            return 200, {}
        return 404, {"message": "no such request"}

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_PUT(self):
        self.route("PUT")

    def do_DELETE(self):
        self.route("DELETE")

    def log_message(self, format, *args):
        sys.stderr.write("stand-in: " + format % args + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8088
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("backend stand-in on port %d" % port, flush=True)
    server.serve_forever()
