#!/usr/bin/env python3
"""Stand-in for the weather data server that MainActivity's loadfromURL reads (its dataserver.php).

No machine here reaches the real server, so this small HTTP server answers the same request on
127.0.0.1 from a data file of raw report texts (reports.txt beside this file, or the file named
with --data), loaded at start. A report's own groups tell its kind (METAR or TAF, the first group),
its station (the next group, after AMD or COR) and its time (the first ddhhmmZ group).

It answers GET /cgi-bin/data/dataserver.php and applies these request parameters:
  requestType    must be "retrieve"
  dataSource     "metars" or "tafs": which kind of report
  stationString  one or more station codes, separated by commas or spaces
  hoursBeforeNow reports no older than this many hours; "now" is the newest report time in the
                 data file, because the file holds reports of a fixed day
  mostRecent     "true" keeps only the newest report of each station
The reply is XML with each report's text in a <raw_text> element, newest first: a METAR without
its leading "METAR", a TAF beginning with "TAF". A station it does not hold gets a reply with no
<raw_text>.

Start: python3 stubs/dataserver.py [--port 8089] [--data FILE]
"""
import argparse
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse
from xml.sax.saxutils import escape

PATH = "/cgi-bin/data/dataserver.php"
SOURCES = {"metars": "METAR", "tafs": "TAF"}


def load(path):
    """Reads one report a line into dicts of kind, station, minutes (of the month) and text."""
    reports = []
    with open(path, encoding="utf-8") as f:
        for line in f:
            groups = line.split()
            if not groups or groups[0] not in SOURCES.values():
                continue
            rest = [g for g in groups[1:] if g not in ("AMD", "COR")]
            time = next(g for g in groups if re.fullmatch(r"\d{6}Z", g))
            minutes = int(time[0:2]) * 1440 + int(time[2:4]) * 60 + int(time[4:6])
            text = " ".join(groups[1:]) if groups[0] == "METAR" else " ".join(groups)
            reports.append({"kind": groups[0], "station": rest[0], "minutes": minutes, "text": text})
    return reports


def answer(reports, query):
    """Builds the XML reply to one request's parameters."""
    param = lambda name, default="": query.get(name, [default])[0]
    if param("requestType") != "retrieve" or param("dataSource") not in SOURCES:
        return 400, "<response><errors><error>Invalid request</error></errors></response>"
    kind = SOURCES[param("dataSource")]
    stations = set(re.split(r"[,\s]+", param("stationString").upper().strip()))
    now = max(r["minutes"] for r in reports)
    oldest = now - float(param("hoursBeforeNow", "1000")) * 60
    found = [r for r in reports
             if r["kind"] == kind and r["station"] in stations and r["minutes"] >= oldest]
    found.sort(key=lambda r: r["minutes"], reverse=True)
    if param("mostRecent") == "true":
        newest = {}
        for r in found:
            newest.setdefault(r["station"], r)
        found = list(newest.values())
    items = "".join(
        "<%s><raw_text>%s</raw_text><station_id>%s</station_id></%s>"
        % (kind, escape(r["text"]), r["station"], kind) for r in found)
    return 200, ('<?xml version="1.0" encoding="UTF-8"?><response><data_source name="%s"/>'
                 '<data num_results="%d">%s</data></response>' % (param("dataSource"), len(found), items))


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8089)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "reports.txt"))
    args = parser.parse_args()
    reports = load(args.data)

    class Handler(BaseHTTPRequestHandler):
        def do_GET(self):
            url = urlparse(self.path)
            code, body = (answer(reports, parse_qs(url.query))
                          if url.path == PATH else (404, "<response/>"))
            data = body.encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", "text/xml; charset=utf-8")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    ThreadingHTTPServer(("127.0.0.1", args.port), Handler).serve_forever()


if __name__ == "__main__":
    main()
