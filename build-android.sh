#!/usr/bin/env bash
# Run by Maven (pom.xml, generate-sources). Maven puts no AAR on a class path: this unpacks the
# AARs that copy-dependencies left in target/aar (main) and target/test-aar (test), puts their
# classes where javac and surefire look, and links the app's and the libraries' resources with
# Debian's aapt2 into target/app.apk, writing the libraries' R classes to target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/target"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf aar-x flat generated-sources/r && mkdir -p aar-x flat generated-sources/r classes test-classes
overlays=() packages=()
for aar in aar/*.aar test-aar/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=aar-x/$name
  unzip -qo "$aar" -d "$dir"
  out=classes; [[ $aar == test-aar/* ]] && out=test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  [ "$out" = classes ] || continue
  # aapt2 needs the R class of each library whose code uses its resources.
  package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
  if unzip -p "$dir/classes.jar" | grep -a "${package//.//}/R\\$" >/dev/null; then packages+=("$package"); fi
  if [ -d "$dir/res" ]; then
    rm -rf "$dir"/res/*-v3?  # these use API 31+ framework resources that Debian's framework-res lacks
    aapt2 compile --dir "$dir/res" -o "flat/$name.flata"
    overlays+=(-R "flat/$name.flata")
  fi
done
aapt2 compile --dir ../src/main/res -o flat/app.flata
extra=$(IFS=:; echo "${packages[*]:1}")
aapt2 link -I "$FRAMEWORK" --manifest ../src/main/AndroidManifest.xml --auto-add-overlay \
  "${overlays[@]}" -R flat/app.flata -o app.apk --java generated-sources/r \
  --custom-package "${packages[0]}" --extra-packages "$extra"
