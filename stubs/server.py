#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here: the catalogue API, the ad service and
the video proxy, answered from data.json beside this file. The app keeps its own URLs; its JVM is
pointed at this server as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so
requests arrive with absolute URLs and are routed by path alone, whatever the host.

Usage: server.py [PORT]   (default 8765)
"""
import itertools, json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
CONTENT_TYPES = ("movies", "series", "cartoons")
ads = itertools.cycle(DATA["ads"])
clicks = {}


def items():
    """Every watchable item with the type it is fetched and played as: movies, cartoons and
    series by their own type, the series' episodes as "episode"."""
    for key in CONTENT_TYPES:
        for item in DATA[key]:
            yield item["type"], item
            for episode in item.get("episodes", ()):
                yield "episode", episode


def find(item_id, item_type):
    return next((item for kind, item in items()
                 if kind == item_type and str(item["id"]) == item_id), None)


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        route = url.path.rsplit("/", 1)[-1]
        if url.path.startswith("/media/"):
            self.send_file(route)
        elif route == "genres.php":
            self.send_json(DATA["genres"])
        elif route == "movies.php":
            content_type = query.get("type", "all")
            keys = CONTENT_TYPES if content_type == "all" else (content_type,)
            found = [m for k in keys for m in DATA.get(k, ())
                     if "genre" not in query or m["genre"] == query["genre"]]
            self.send_json(found[:int(query.get("limit", 20))])
        elif route == "movie_detail.php":
            item = find(query.get("id"), query.get("type"))
            if item is None:
                self.send_json({"error": "not found"}, 404)
            else:
                self.send_json(dict(item, type="series" if "episodes" in item else "movie"))
        elif route == "get_ad.php":
            ad = next(ads, None)
            self.send_json({"success": True, "ad": ad} if ad else {"success": False, "ad": None})
        elif route == "ad_click.php":
            ad_id = query.get("id")
            clicks[ad_id] = clicks.get(ad_id, 0) + 1
            print(f"ad {ad_id} clicked, {clicks[ad_id]} click(s) in all", flush=True)
            self.send_json({"success": True})
        elif route == "video_proxy.php":
            item = find(query.get("id"), query.get("type"))
            if item is None or "video" not in item:
                self.send_json({"error": "no such video"}, 404)
            else:
                self.send_file(item["video"])
        else:
            self.send_json({"error": "unknown request"}, 404)

    def send_json(self, value, status=200):
        self.send_body(json.dumps(value, ensure_ascii=False).encode(), "application/json", status)

    def send_file(self, name):
        path = os.path.join(HERE, "media", os.path.basename(name))
        if not os.path.isfile(path):
            return self.send_json({"error": "no such file"}, 404)
        kinds = {".png": "image/png", ".mp4": "video/mp4", ".html": "text/html; charset=utf-8"}
        with open(path, "rb") as f:
            self.send_body(f.read(), kinds.get(os.path.splitext(name)[1], "application/octet-stream"))

    def send_body(self, body, content_type, status=200):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        # No connection is kept: each request picks its proxy anew, so a test can stop the server.
        self.send_header("Connection", "close")
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print(f"stub backend on 127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
