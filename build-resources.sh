#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs, puts their classes on the class
# path, and links the app's resources with theirs using Debian's aapt. It writes R for the app and
# for every library package, and the resources apk that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unpack <aar> <classes dir>: prints the AAR's directory
unpack() {
  local dir="$target/aar/$(basename "$1" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$1")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$2" && jar xf "$dir/classes.jar" && rm -f module-info.class)
  fi
  echo "$dir"
}

res=() pkgs=()
for file in "$target"/aar-files/*.aar; do
  dir=$(unpack "$file" "$target/classes")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for file in "$target"/test-aar-files/*.aar; do
  unpack "$file" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$target/resources.ap_"
