#!/usr/bin/env bash
# For parallel work without Maven: compiles src/main/java, stubs/ and R into a private temp dir and
# prints javac's errors, only those whose block matches the grep pattern $1 when given.
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] && [ -d target/aar-classes ] || { echo "not ready"; exit 1; }
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
r=target/generated-sources/r
res=(); pkgs=()
for d in target/aar-x/*/; do [ -d "$d/res" ] && res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); done
if mkdir -p "$tmp/r" && aapt package -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
     --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk -J "$tmp/r" > "$tmp/aapt.log" 2>&1; then
  r=$tmp/r
else
  echo "aapt failed (using the last good R from target/generated-sources/r):"; grep -i error "$tmp/aapt.log" | head -20
fi
find src/main/java stubs/android stubs/server "$r" -name '*.java' > "$tmp/files" 2>/dev/null
javac -nowarn -proc:none -Xmaxerrs 100000 -encoding UTF-8 -source 8 -target 8 -d "$tmp/out" \
  -cp "target/aar-classes:$(cat target/cp.txt)" @"$tmp/files" > "$tmp/log" 2>&1
awk -v pat="${1:-.}" '/^[^ ].*\.java:[0-9]+: error:/ { if (blk != "" && blk ~ pat) printf "%s", blk; blk="" } { blk = blk $0 "\n" } END { if (blk ~ pat) printf "%s", blk }' "$tmp/log" | grep -v '^[0-9]* errors\?$'
echo "total: $(grep -c ': error:' "$tmp/log") errors"
