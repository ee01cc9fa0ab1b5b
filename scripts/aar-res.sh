#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's resources with theirs (aapt2),
# keeping every id of the committed R classes. Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."

T=target
FW=/usr/share/android-framework-res/framework-res.apk
OUT=$T/aapt
GEN=$T/generated-sources/r
rm -rf "$OUT" "$GEN" "$T/aar"
mkdir -p "$OUT/compiled" "$GEN" "$T/classes" "$T/test-classes" "$T/aar"

# 1. Unpack each AAR; its classes.jar (and libs/*.jar) go to the main or test class folder.
unpack() { # $1 aar dir, $2 class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir=$T/aar/$name
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$T/aars/main" "$T/classes"
unpack "$T/aars/test" "$T/test-classes"

# 2. Compile the resources of every main AAR, then the app's own.
libs=()
packages=()
for aar in "$T"/aars/main/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$OUT/compiled/$name.zip"
        libs+=(-R "$OUT/compiled/$name.zip")
    fi
done
aapt2 compile --dir src/main/res -o "$OUT/compiled/app.zip"

link() {
    aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
        --no-version-vectors --min-sdk-version 23 --target-sdk-version 29 \
        "${libs[@]}" -R "$OUT/compiled/app.zip" "$@"
}

# 3. Pass 1 learns the real resource names; pass 2 pins the committed ids to them.
link -o "$OUT/pass1.apk" --emit-ids "$OUT/ids1.txt"
python3 scripts/stable-ids.py "$OUT/ids1.txt" "$OUT/stable-ids.txt" \
    src/main/java/com/example/aplicatie/R.java src/main/java/androidx/viewpager/R.java
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
link -o "$OUT/resources.apk" --stable-ids "$OUT/stable-ids.txt" --emit-ids "$OUT/ids2.txt" \
    --java "$GEN" --non-final-ids --extra-packages "$extra"
python3 scripts/stable-ids.py --check "$OUT/ids2.txt" \
    src/main/java/com/example/aplicatie/R.java src/main/java/androidx/viewpager/R.java

# The committed R classes stay; the generated copies of them go.
rm -f "$GEN/com/example/aplicatie/R.java" "$GEN/androidx/viewpager/R.java"
