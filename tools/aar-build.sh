#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AAR dependencies that Maven lists (their classes onto
# the class paths) and has Debian's aapt make R for the app and the libraries, and the .ap_ that
# Robolectric reads.
set -euo pipefail
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=() packages=() seen=""

unpack() { # $1: the AAR, $2: the classes folder it goes to
  local d="$t/aar/$(basename "$1" .aar)" jar package sum
  unzip -qo "$1" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f)" ]; then
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    packages+=("$package")
    # Two AARs may ship the same res/ under two packages: aapt takes it once.
    sum=$(cd "$d/res" && find . -type f | sort | xargs cat | md5sum | cut -d' ' -f1)
    case " $seen " in
      *" $sum "*) ;;
      *) seen="$seen $sum"; res+=(-S "$d/res") ;;
    esac
  fi
}

runtime=$(tr ':' '\n' < "$t/aar-runtime.txt")
for aar in $runtime; do unpack "$aar" "$t/classes"; done
for aar in $(tr ':' '\n' < "$t/aar-test.txt"); do
  grep -qxF "$aar" <<< "$runtime" || unpack "$aar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/app.ap_"
