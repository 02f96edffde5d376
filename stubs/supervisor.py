#!/usr/bin/env python3
"""Stand-in for the supervisor, which in real use starts and stops another machine's server.
Keeps the state in memory; a start takes about 3 s. Usage: supervisor.py PORT"""
import sys, time
from http.server import BaseHTTPRequestHandler, HTTPServer

up_at = None  # when the server runs from; None while stopped


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer("/supervisor/status")

    def do_POST(self):
        global up_at
        if self.path == "/supervisor/start" and up_at is None:
            up_at = time.time() + 3
        elif self.path == "/supervisor/stop":
            up_at = None
        self.answer("/supervisor/start", "/supervisor/stop")

    def answer(self, *paths):
        if self.path not in paths:
            return self.send_error(404)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(b'{"running": %s}' % (b"true" if up_at and time.time() >= up_at else b"false"))


HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
