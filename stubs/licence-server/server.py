#!/usr/bin/env python3
"""Stand-in for the two licence services the console talks to: the online-licence service and the
LAC web service. It answers its root with 200 (the console's reachability probe) and refuses every
other request with HTTP 403 and a JSON error; it never returns a token, a licence or an activation
file. Binds 127.0.0.1 only. Port: first argument, else STUBS_LICENCE_PORT, else 18080."""

import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

REFUSAL = {
    "success": False,
    "code": 403,
    "msg": "refused: this licence service stand-in grants no logins, tokens, licences or activation files",
    "data": None,
}


class Handler(BaseHTTPRequestHandler):
    def _answer(self, status, body, content_type):
        data = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def _refuse(self):
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
        self._answer(403, json.dumps(REFUSAL), "application/json; charset=utf-8")

    def do_GET(self):
        if self.path == "/":
            self._answer(200, "licence service stand-in: every API call is refused\n", "text/plain; charset=utf-8")
        else:
            self._refuse()

    do_HEAD = do_GET
    do_POST = do_PUT = do_PATCH = do_DELETE = do_OPTIONS = _refuse


def main():
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("STUBS_LICENCE_PORT", "18080"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("licence service stand-in on http://127.0.0.1:%d/" % port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
