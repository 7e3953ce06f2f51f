#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied to TARGET/aars and compiles the resources with Debian's aapt.

Writes TARGET/aar-classes (every AAR's classes), TARGET/generated-sources/aapt (the libraries' R
classes; the app's own R.java in src/main/java stays), TARGET/resources.apk and Robolectric's
test_config.properties. Usage: android_resources.py TARGET
"""
import glob, io, os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
classes, unpacked = os.path.join(target, "aar-classes"), os.path.join(target, "aar-unpacked")
generated = os.path.join(target, "generated-sources", "aapt")
for folder in (classes, unpacked, generated):
    shutil.rmtree(folder, ignore_errors=True)
    os.makedirs(folder)


def unpack_jar(data):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if not name.endswith("/") and (name.endswith(".class") or name.startswith("META-INF/")):
                jar.extract(name, classes)


res_dirs, packages = [], []
for aar in sorted(glob.glob(os.path.join(target, "aars", "*.aar"))):
    folder = os.path.join(unpacked, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as archive:
        archive.extractall(folder)
        for name in archive.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                unpack_jar(archive.read(name))
    res = os.path.join(folder, "res")
    if os.path.isdir(res) and os.listdir(res):
        for values in glob.glob(os.path.join(res, "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            with open(values, "w", encoding="utf-8") as f:
                f.write(re.sub(r"<id name=", '<item type="id" name=', text))
        with open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8") as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))
        res_dirs += ["-S", res]

manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")
apk = os.path.join(target, "resources.apk")
subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id",
                "-M", manifest, "-S", os.path.join(root, "src", "main", "res"), *res_dirs,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", generated,
                "-F", apk, "--extra-packages", ":".join(sorted(set(packages)))], check=True)
os.remove(os.path.join(generated, "com", "myapp", "cinemaapp", "R.java"))

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
    f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
            "android_custom_package=com.myapp.cinemaapp\n")
