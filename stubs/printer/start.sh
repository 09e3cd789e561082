#!/bin/bash
# Stand-in for tests: the report printer. Debian's CUPS on 127.0.0.1:631 (started here when stubs/webservers
# has not started it yet) with a cups-pdf queue "egpdf", made the default destination; each job is written
# as a PDF file into /tmp/eg-print (settings in cups-pdf-egpdf.conf).
set -u
here=$(cd "$(dirname "$0")" && pwd)
out=/tmp/eg-print
mkdir -p "$out" && chmod 1777 "$out"
up() { timeout 1 bash -c "</dev/tcp/127.0.0.1/631" 2>/dev/null; }
up || cupsd >>/tmp/eg-print-cupsd.log 2>&1
for _ in $(seq 40); do up && break; sleep 0.25; done
up || { echo "CUPS does not answer on 127.0.0.1:631" >&2; exit 1; }
cp "$here/cups-pdf-egpdf.conf" /etc/cups/cups-pdf-egpdf.conf
if ! lpstat -h 127.0.0.1:631 -v egpdf >/dev/null 2>&1; then
  lpadmin -h 127.0.0.1:631 -p egpdf -v cups-pdf:/egpdf -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd -E \
    || { echo "lpadmin could not add the egpdf queue" >&2; exit 1; }
fi
lpadmin -h 127.0.0.1:631 -d egpdf || exit 1
cupsenable -h 127.0.0.1:631 egpdf && cupsaccept -h 127.0.0.1:631 egpdf
echo "printer stand-in up: CUPS queue egpdf (default) writes PDF files to $out"
