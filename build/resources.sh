#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the classes of each AAR that Maven copied into
# target/aars (target/aars-test for the tests) on the class path, and runs aapt over the app's
# res and the libraries' res, making R for every package and the resource apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
# classes only: their res never goes to aapt
NO_RES="com.android.support.support-compat.aar com.android.support.recyclerview-v7.aar com.google.android.gms.play-services-basement.aar"

unpack() {  # aar, classes folder
    local aar=$1 name out
    name=$(basename "$aar" .aar)
    out=$T/aar/$name
    rm -rf "$out" && mkdir -p "$out" "$2"
    unzip -qo "$aar" -d "$out"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
    return 0
}

RES=() PKGS=()
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    name=$(basename "$aar")
    d=$T/aar/${name%.aar}
    case " $NO_RES " in *" $name "*) continue ;; esac
    [ -d "$d/res" ] || continue
    # patch library res for aapt v1
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$pkg" = androidx.cardview ] || PKGS+=("$pkg")
done
for aar in "$T"/aars-test/*.aar; do
    [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
