#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AAR libraries that
# maven-dependency-plugin listed, moves support-library code to androidx (Jetifier), and makes
# R and the resource apk with Debian's aapt. Args: the target folder, the Jetifier class path.
set -euo pipefail
target=$1
jetifier_cp=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=()
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# $1: a file listing AARs, colon-separated; $2: the folder their classes go to.
unpack() {
  for f in $(tr ':' ' ' < "$1"); do
    local dir=$aar/$(basename "$(dirname "$(dirname "$(dirname "$f")")")")-$(basename "$f" .aar)
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$f" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        # androidx and material ship android.support names of their own: Jetifier leaves them alone.
        case $f in
          */androidx/*|*/com/google/android/material/*) ;;
          *) if [ "$(unzip -p "$jar" | grep -ac 'android/support/')" != 0 ]; then
               java -cp "$jetifier_cp" "$base/tools/Jetify.java" "$jar" "$jar.jetified.jar"
               jar=$jar.jetified.jar
             fi ;;
        esac
        unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
      done
      if [ -d "$dir/res" ]; then
        find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -pi -e \
          's/<id name=/<item type="id" name=/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
      fi
      touch "$dir/.done"
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ] || [ -d "$dir/res" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$aar/main.txt" "$target/classes"
unpack "$aar/test.txt" "$target/test-classes"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=zennotec.launcher.jarvis
PROPS
