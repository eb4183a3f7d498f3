#!/usr/bin/env bash
# The Android part of the Maven build (pom.xml calls it by phase):
#   resources     Album made androidx with the jetifier, the AARs' classes gathered, R and the linked
#                 resources made by Debian's aapt2, Robolectric's test_config.properties written.
#   compile       kotlinc 1.7.22 with kotlinx.android.synthetic over src/main/java and stubs/, then javac;
#                 the backend stand-in (stubs/backend) into target/backend-classes.
#   test-compile  kotlinc over src/test/kotlin.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
A=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
M2_REPO=${M2_REPO:-$HOME/.m2/repository}

jars_of() { tr ':' '\n' < "$1" | grep '\.jar$' | paste -sd: -; }

# A step is skipped when none of its inputs changed since it last succeeded.
fresh() { [ -f "$T/$1.done" ] && [ -z "$(find "${@:2}" -newer "$T/$1.done" -print -quit)" ]; }

resources() {
  fresh resources src/main/res src/main/AndroidManifest.xml pom.xml tools/build.sh && return 0
  rm -rf "$A" "$T/aar-classes"
  mkdir -p "$A/compiled" "$A/r" "$A/config/com/android/tools" "$A/assets" "$T/aar-classes"
  # Album 2.1.3 is built on the old support library: convert it to androidx.
  local album=$M2_REPO/com/yanzhenjie/album/2.1.3/album-2.1.3.aar
  if [ ! -d "$T/aars/album" ]; then
    mkdir -p "$T/jetify"
    if [ -f tools/jetify/run.sh ]; then bash tools/jetify/run.sh "$album" "$T/jetify/album.aar"; else cp "$album" "$T/jetify/album.aar"; fi
    mkdir -p "$T/aars/album" && unzip -qo "$T/jetify/album.aar" -d "$T/aars/album"
  fi
  for aar in $(tr ':' '\n' < "$T/test.classpath" | grep '\.aar$' | grep -v /album-); do
    local dir=$T/aars/$(basename "$aar" .aar)
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  done
  local packages=() overlays=()
  for aar in "$T"/aars/*/; do
    local name; name=$(basename "$aar")
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/aar-classes"
    for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d "$T/aar-classes"; done
    if [ -f "$aar/AndroidManifest.xml" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      aapt2 compile --dir "$aar/res" -o "$A/compiled/$name.zip"
      overlays+=(-R "$A/compiled/$name.zip")
    fi
  done
  aapt2 compile --dir src/main/res -o "$A/compiled/app.zip"
  aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    --java "$A/r" -o "$A/resources.ap_" "${overlays[@]}" -R "$A/compiled/app.zip"
  cp src/main/AndroidManifest.xml "$A/AndroidManifest.xml"
  cat > "$A/config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$A/AndroidManifest.xml
android_merged_assets=$A/assets
android_resource_apk=$A/resources.ap_
android_custom_package=com.lorsalin.blindBox
EOF
  touch "$T/resources.done"
}

kotlinc() {
  java -Xmx3g -cp "$(ls "$T"/kotlinc/*.jar | grep -v android-extensions | paste -sd:)" \
    org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 11 -nowarn \
    -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn "$@"
}

compile() {
  fresh compile src/main stubs tools "$A/resources.ap_" pom.xml && return 0
  rm -rf "$T/classes" "$T/backend-classes"
  mkdir -p "$T/classes" "$T/backend-classes"
  local cp; cp="$T/aar-classes:$(jars_of "$T/compile.classpath")"
  # First-commit files that don't compile yet stay out until they do (the list only shrinks).
  find src/main/java stubs -path stubs/backend -prune -o \( -name '*.kt' -o -name '*.java' \) -print \
    | grep -vxFf <(grep -v '^#' tools/exclude.txt; echo /dev/null) > "$T/sources.txt"
  find "$A/r" -name '*.java' >> "$T/sources.txt"
  kotlinc -d "$T/classes" -cp "$cp" \
    -Xplugin="$T/kotlinc/kotlin-android-extensions-1.7.22.jar" \
    -P plugin:org.jetbrains.kotlin.android:package=com.lorsalin.blindBox \
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
    $(cat "$T/sources.txt")
  grep '\.java$' "$T/sources.txt" > "$T/java-sources.txt" || true
  javac -nowarn -encoding UTF-8 --release 11 -d "$T/classes" -cp "$T/classes:$cp" @"$T/java-sources.txt"
  # The backend stand-in runs alone: java -cp target/backend-classes stub.backend.BackendServer
  local gson; gson=$(tr ':' '\n' < "$T/compile.classpath" | grep '/gson-[0-9.]*\.jar$')
  unzip -qo "$gson" -d "$T/backend-classes" -x 'META-INF/*'
  javac -nowarn -encoding UTF-8 -d "$T/backend-classes" -cp "$gson" $(find stubs/backend/java -name '*.java')
  touch "$T/compile.done"
}

test_compile() {
  mkdir -p "$T/test-classes"
  [ -d src/test/kotlin ] || return 0
  kotlinc -d "$T/test-classes" \
    -cp "$T/classes:$T/aar-classes:$(jars_of "$T/test.classpath" | tr ':' '\n' | grep -v test-parameter-injector | paste -sd:)" \
    $(find src/test/kotlin -name '*.kt' | grep -E "${TEST_SOURCES:+/(Backend.kt|${TEST_SOURCES//,/|})$}")
}

case "$1" in
  resources) resources ;;
  compile) compile ;;
  test-compile) test_compile ;;
esac
