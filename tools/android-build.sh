#!/usr/bin/env bash
# Unpacks the support-library AARs that Maven copied to $1/aars (their classes onto the class
# path) and runs Debian's aapt over the app's and the AARs' resources: R.java for every package,
# and the resource apk (with the assets) that Robolectric reads.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes" "$out/aar" "$out/generated-sources/r"
res=()
for aar in $(find "$out/aars" -name '*.aar' | sort); do
    rel=${aar#"$out/aars/"}
    dir="$out/aar/$(dirname "$rel" | tr / _)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        case "$aar" in
            */androidx/test/*) dest="$out/test-classes" ;;
            *) dest="$out/classes" ;;
        esac
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$dest"
    fi
    case "$aar" in */androidx/*) continue ;; esac
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
done
# assets: src/main/assets, and a database built by sqlite3 from each src/main/schema/NAME.sql
rm -rf "$out/assets" && mkdir -p "$out/assets"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$out/assets/"
for sql in "$root"/src/main/schema/*.sql; do
    [ -f "$sql" ] && sqlite3 "$out/assets/$(basename "$sql" .sql).db" < "$sql"
done
assets=(-A "$out/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coreui:android.support.coreutils:android.support.fragment:android.support.mediacompat:android.support.v4:android.support.graphics.drawable:android.support.asynclayoutinflater:android.support.coordinatorlayout:android.support.customview:android.support.drawerlayout:android.support.loader:android.support.slidingpanelayout:android.support.swiperefreshlayout:android.support.v7.viewpager
# Manifest.java (the C2D_MESSAGE permission) is part of the sources: keep aapt's copy out
rm -f "$out/generated-sources/r/com/dralatix/multievent/pharma2014/Manifest.java"
