#!/bin/bash
# Starts the stand-in mail servers for the alert mail tests on 127.0.0.1: postfix (SMTP 2525, STARTTLS 2587,
# SMTPS 2465, backup SMTP 2526) delivering over LMTP to dovecot (POP3 2110, POP3S 2995, IMAP 2143, IMAPS 2993),
# mailboxes alerts@eg.test / ops@eg.test. State, logs and the self-signed certificate live in /tmp/eg-mail.
set -u
DIR="$(cd "$(dirname "$0")" && pwd)"
RUN=/tmp/eg-mail
answers() { exec 3<>"/dev/tcp/127.0.0.1/$1" || return 1; read -t 2 -r line <&3; exec 3>&-; [[ "$line" == *"$2"* ]]; }
all_up() { answers 2525 220 && answers 2526 220 && answers 2143 OK && answers 2110 +OK; }
all_up 2>/dev/null && { echo "mail stand-in already up (postfix, dovecot)"; exit 0; }
# Stop a previous instance of ours.
[ -f "$RUN/postfix/main.cf" ] && postfix -c "$RUN/postfix" stop >/dev/null 2>&1
p=$(cat "$RUN/dovecot/master.pid" 2>/dev/null) && [ -n "$p" ] && kill "$p" 2>/dev/null
for _ in $(seq 50); do [ -n "${p:-}" ] && kill -0 "$p" 2>/dev/null || break; sleep 0.1; done
# Fresh state every start; the certificate is kept so a trust set up from it stays valid.
mkdir -p "$RUN/tls"
find "$RUN" -mindepth 1 -maxdepth 1 ! -name tls -exec rm -rf {} +
mkdir -p "$RUN/postfix" "$RUN/etc" "$RUN/mail" "$RUN/spool" "$RUN/data" && chown postfix "$RUN/data" && chmod 755 "$RUN" && chown mail:mail "$RUN/mail"
if [ ! -s "$RUN/tls/cert.pem" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=127.0.0.1" \
    -addext "subjectAltName=IP:127.0.0.1,DNS:localhost" \
    -keyout "$RUN/tls/key.pem" -out "$RUN/tls/cert.pem" >/dev/null 2>&1 || { echo "openssl failed" >&2; exit 1; }
fi
chmod 644 "$RUN/tls/cert.pem"; chmod 600 "$RUN/tls/key.pem"
for f in main.cf master.cf; do sed "s#@RUN@#$RUN#g; s#@DIR@#$RUN/etc#g" "$DIR/$f" > "$RUN/postfix/$f"; done
sed "s#@RUN@#$RUN#g; s#@DIR@#$RUN/etc#g" "$DIR/dovecot.conf" > "$RUN/dovecot.conf"
cp "$DIR/users" "$DIR/mailboxes" "$RUN/etc/" && chmod 644 "$RUN/etc/"*
dovecot -c "$RUN/dovecot.conf" || { cat "$RUN/dovecot.log" >&2; exit 1; }
postfix -c "$RUN/postfix" start >/dev/null 2>&1 || { postfix -c "$RUN/postfix" check; cat "$RUN/postfix.log" >&2; exit 1; }
for _ in $(seq 40); do
  all_up && { echo "mail stand-in up (postfix, dovecot)"; exit 0; }
  sleep 0.5
done
echo "mail stand-in did not answer within 20s; logs in $RUN:" >&2; tail -20 "$RUN/postfix.log" "$RUN/dovecot.log" >&2; exit 1
