#!/usr/bin/env python3
"""Stand-in for the servers the app calls, on 127.0.0.1:443; stubs/hosts points their names here.

- The remote config hosts: client/api/v1/config and client/api/v1/version under any path, and
  proxy.txt, from the data files beside this one.
- The panel: sign-in, user info, check-in and order creation for the user record and plans in
  panel.json; answers are {"data": ...}, or {"message": ...} with an error code.
Usage: server.py DIR, where DIR holds cert.pem and key.pem (stubs/start makes them).
"""
import http.server
import json
import os
import secrets
import ssl
import sys
import time
import urllib.parse

HERE = os.path.dirname(os.path.abspath(__file__))
panel = json.load(open(os.path.join(HERE, "panel.json")))
user = panel["user"]
tokens = set()
orders = []


def read(name):
    return open(os.path.join(HERE, name), "rb").read()


class PanelError(Exception):
    pass


class Handler(http.server.BaseHTTPRequestHandler):
    def send(self, code, body, kind="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_HEAD(self):
        self.send_response(200)
        self.send_header("Content-Length", "0")
        self.end_headers()

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        if path.endswith("/client/api/v1/config"):
            self.send(200, read("config.json"))
        elif path.endswith("/client/api/v1/version"):
            self.send(200, read("version.json"))
        elif path.endswith("/proxy.txt"):
            self.send(200, read("proxy.txt"), "text/plain")
        elif path == "/avatar.png":
            self.send(200, read("avatar.png"), "image/png")
        elif path == "/api/v1/user/info":
            self.answer(self.user_info, signed_in=True)
        else:
            self.send(404, {"message": "Not found"})

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        form = dict(urllib.parse.parse_qsl(self.rfile.read(length).decode()))
        routes = {"/api/v1/passport/auth/login": (self.login, False),
                  "/api/v1/user/checkin": (self.checkin, True),
                  "/api/v1/user/order/save": (self.order, True)}
        route = routes.get(urllib.parse.urlparse(self.path).path)
        if route:
            self.answer(lambda: route[0](form), route[1])
        else:
            self.send(404, {"message": "Not found"})

    def answer(self, action, signed_in):
        try:
            if signed_in and self.headers.get("Authorization") not in tokens:
                raise PanelError("Please sign in first")
            self.send(200, {"data": action()})
        except PanelError as e:
            self.send(400, {"message": str(e)})

    def login(self, form):
        if form.get("email") != user["email"] or form.get("password") != user["password"]:
            raise PanelError("Wrong email or password")
        token = secrets.token_hex(16)
        tokens.add(token)
        return {"token": token}

    def user_info(self):
        info = {k: v for k, v in user.items() if k in
                ("name", "email", "transfer_enable", "used", "today", "balance", "expired_at")}
        info["avatar_url"] = "https://%s/avatar.png" % self.headers["Host"]
        info["plan"] = next((p for p in panel["plans"] if p["id"] == user["plan_id"]), None)
        return info

    def checkin(self, form):
        today = time.strftime("%Y-%m-%d")
        if user.get("checked_in") == today:
            raise PanelError("You have already checked in today")
        user["checked_in"] = today
        user["transfer_enable"] += user["checkin_bytes"]
        return {"msg": "Checked in: %d MB of traffic added" % (user["checkin_bytes"] // 1048576)}

    def order(self, form):
        plan = next((p for p in panel["plans"] if str(p["id"]) == form.get("plan_id")), None)
        if plan is None:
            raise PanelError("This plan does not exist")
        if form.get("period") not in plan:
            raise PanelError("This plan cannot be ordered as %s" % form.get("period"))
        orders.append((plan["id"], form["period"]))
        trade_no = "%s%04d" % (time.strftime("%Y%m%d"), len(orders))
        return "https://%s/pay/%s?amount=%s" % (self.headers["Host"], trade_no, plan[form["period"]])


server = http.server.ThreadingHTTPServer(("127.0.0.1", 443), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(os.path.join(sys.argv[1], "cert.pem"), os.path.join(sys.argv[1], "key.pem"))
server.socket = context.wrap_socket(server.socket, server_side=True)
server.serve_forever()
