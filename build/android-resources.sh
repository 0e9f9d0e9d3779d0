#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes for the compilers and the tests, res for aapt) and runs
# aapt, which writes R for the app and for every AAR package and the resource table Robolectric
# reads. Called by Maven at generate-sources: android-resources.sh <basedir> <target>.
set -euo pipefail
base=$1
target=$2
aars=$target/aars
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # <paths file> <classes folder>
  local list=$1 classes=$2
  mkdir -p "$classes"
  tr ':' '\n' < "$list" | while read -r aar; do
    [ -n "$aar" ] || continue
    local name
    name=$(basename "$aar" .aar)
    local dir=$aars/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      chmod -R u+rwX "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null || true
        # kotlinc finds a library's top-level functions (core-ktx's View.isVisible ...) through it
        [ -f "$jar" ] && unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true
      done
      chmod -R u+rwX "$classes"
      # aapt 10 rejects a format on android: attributes inside a declare-styleable
      [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec \
        perl -pi -e 's/<attr\b[^>]*name="android:[^"]*"[^>]*>/$& =~ s# format="[^"]*"##r/ge' {} +
    fi
    echo "$dir"
  done
}

mkdir -p "$aars"
# the included sources are copied anew by Maven after this script
rm -rf "$target/included-src"
main_dirs=$(unpack "$target/aar-paths.txt" "$target/aar-classes")
unpack "$target/aar-test-paths.txt" "$target/aar-test-classes" > /dev/null

# Robolectric reads the manifest and the resource table from here
mkdir -p "$target/generated-test-resources/com/android/tools"
cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=jp.evralin.dandoliworks
EOF

# aapt only when an input is newer than its output
apk=$target/resources.ap_
if [ -f "$apk" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$apk" -print -quit)" ]; then
  exit 0
fi
res_args=(-S "$base/src/main/res")
packages=()
for dir in $main_dirs; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  --extra-packages "$(printf "%s\n" "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$target/generated-sources/r" -F "$apk"
