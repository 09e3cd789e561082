#!/bin/bash
# Stand-in for tests: an SAP host for SapDiscovery. Lays the profile tree of ./usr-sap out under
# /usr/sap/<SID> (@HOST@ in names and text becomes this host's name), puts the sapcontrol and
# sapwebdisp stand-ins into each instance's exe directory and starts one idle process per instance
# whose command line reads "/usr/sap/<SID>/<instance>/exe/sapstartsrv pf=<profile>", as ps -ef shows
# sapstartsrv. Idempotent; it only replaces /usr/sap/<SID> trees it laid out itself (marker file).
set -u
DIR="$(cd "$(dirname "$0")" && pwd)"
MARK=.eg-sap-stand-in
# the name Java gives this host (InetAddress.getLocalHost), "localhost" when it does not resolve
HOST="$(hostname)"
getent hosts "$HOST" >/dev/null || HOST=localhost

for src in "$DIR"/usr-sap/*/; do
  sid="$(basename "$src")"
  dest="/usr/sap/$sid"
  if [ -e "$dest" ] && [ ! -e "$dest/$MARK" ]; then
    echo "/usr/sap/$sid exists and was not laid out by this stand-in; leaving it alone" >&2; exit 1
  fi
  rm -rf "$dest"
  mkdir -p "$dest" && touch "$dest/$MARK" || exit 1
  (cd "$src" && find . -type d) | while read -r d; do mkdir -p "$dest/${d//@HOST@/$HOST}"; done
  (cd "$src" && find . -type f) | while read -r f; do
    sed "s/@HOST@/$HOST/g" "$src/$f" > "$dest/${f//@HOST@/$HOST}"
  done
done

# one sapstartsrv per instance, started from its START_ profile where there is one
expected=()
for pf in /usr/sap/*/SYS/profile/*_"$HOST"; do
  [ -e "$(dirname "$pf")/../../$MARK" ] || continue
  name="$(basename "$pf")"
  sid="$(basename "$(dirname "$(dirname "$(dirname "$pf")")")")"
  inst="${name#*_}"; inst="${inst%_"$HOST"}"
  case "$name" in
    START_*) ;;
    *) [ -e "$(dirname "$pf")/START_${inst}_$HOST" ] && continue ;;
  esac
  exe="/usr/sap/$sid/$inst/exe"
  mkdir -p "$exe" "/usr/sap/$sid/$inst/work"
  cp "$DIR/sapcontrol" "$DIR/sapwebdisp" "$exe/"
  cmd="$exe/sapstartsrv pf=$pf"
  expected+=("$cmd")
  pgrep -f -x -- "$cmd infinity" >/dev/null && continue
  setsid bash -c 'exec -a "$0" sleep infinity' "$cmd" </dev/null >/dev/null 2>&1 &
done

listed() {
  ps -ef | grep -i "usr/sap" | grep -i "sapstartsrv" | grep -v "grep" | awk '{print $8,$9}'
}
for _ in $(seq 20); do
  ok=1
  for c in "${expected[@]}"; do listed | grep -qxF -- "$c" || ok=0; done
  if [ "$ok" = 1 ] && /usr/sap/EGA/D10/exe/sapcontrol -nr 10 -function GetSystemInstanceList | grep -q "GREEN"; then
    echo "SAP stand-in up on host $HOST: ${#expected[@]} sapstartsrv processes"; exit 0
  fi
  sleep 0.25
done
echo "SAP stand-in did not come up; ps lists:" >&2; listed >&2; exit 1
