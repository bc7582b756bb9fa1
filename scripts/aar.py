#!/usr/bin/env python3
"""Puts the AAR libraries into a plain Maven build (called by pom.xml and by check scripts).

  aar.py extract --work DIR --runtime LIST --test LIST --classes DIR --test-classes DIR
      Unzips every AAR named in the class path lists that maven-dependency-plugin wrote
      (runtime AARs, then those only the tests use), rewrites aapt2's `<id name="x"/>` for aapt v1,
      and copies classes.jar and libs/*.jar into the classes dirs.
  aar.py package --work DIR --base PROJECT --manifest FILE --gen DIR --ap FILE --config DIR
      Merges the AAR manifests into PROJECT/src/main/AndroidManifest.xml, runs aapt on
      src/main/res and the AAR res dirs (R sources into --gen, resources into --ap) and writes
      com/android/tools/test_config.properties under --config for Robolectric.
"""
import argparse, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
A_NAME = "{%s}name" % ANDROID
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
COMPONENTS = ("activity", "activity-alias", "service", "receiver", "provider")
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", TOOLS)


def read_list(path):
    if not path or not os.path.exists(path):
        return []
    text = open(path).read().strip()
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def copy_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            n = info.filename
            if n.endswith("/") or n == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA)$", n):
                continue
            z.extract(info, dest)


def extract(args):
    runtime = read_list(args.runtime)
    test_only = [p for p in read_list(args.test) if p not in runtime]
    os.makedirs(args.work, exist_ok=True)
    rows = []
    for kind, aars in (("runtime", runtime), ("test", test_only)):
        for aar in aars:
            name = os.path.basename(aar)[:-4]
            d = os.path.join(args.work, "aars", name)
            stamp = os.path.join(d, ".done")
            if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
                shutil.rmtree(d, ignore_errors=True)
                with zipfile.ZipFile(aar) as z:
                    z.extractall(d)
                for values in (os.path.join(d, "res", v) for v in
                               (os.listdir(os.path.join(d, "res")) if os.path.isdir(os.path.join(d, "res")) else [])):
                    if not os.path.basename(values).startswith("values"):
                        continue
                    for f in os.listdir(values):
                        p = os.path.join(values, f)
                        text = open(p, encoding="utf-8").read()
                        new = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                        if new != text:
                            open(p, "w", encoding="utf-8").write(new)
                open(stamp, "w").close()
            package = ""
            mf = os.path.join(d, "AndroidManifest.xml")
            if os.path.exists(mf):
                package = ET.parse(mf).getroot().get("package", "")
            rows.append("%s\t%s\t%s" % (kind, d, package))
    open(os.path.join(args.work, "aars.txt"), "w").write("\n".join(rows) + "\n")
    for kind, dest in (("runtime", args.classes), ("test", args.test_classes)):
        if not dest:
            continue
        dirs = [r.split("\t")[1] for r in rows if r.split("\t")[0] == kind]
        os.makedirs(dest, exist_ok=True)
        for d in dirs:
            jars = [os.path.join(d, "classes.jar")]
            libs = os.path.join(d, "libs")
            if os.path.isdir(libs):
                jars += sorted(os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar"))
            for jar in jars:
                if os.path.exists(jar):
                    copy_jar(jar, dest)


def merge_manifest(base_manifest, aars, app_package, out):
    def parse(path):
        text = open(path, encoding="utf-8").read().replace("${applicationId}", app_package)
        return ET.fromstring(text)

    if os.path.exists(base_manifest):
        root = parse(base_manifest)
    else:
        root = ET.fromstring('<manifest xmlns:android="%s" package="%s"><application/></manifest>'
                             % (ANDROID, app_package))
    app = root.find("application")
    if app is None:
        app = ET.SubElement(root, "application")
    seen = {(e.tag, e.get(A_NAME)) for e in root}
    for d, package in aars:
        mf = os.path.join(d, "AndroidManifest.xml")
        if not os.path.exists(mf):
            continue
        lib = parse(mf)
        for e in lib:
            if e.tag in ("uses-permission", "permission") and (e.tag, e.get(A_NAME)) not in seen:
                seen.add((e.tag, e.get(A_NAME)))
                root.insert(list(root).index(app), e)
        lib_app = lib.find("application")
        if lib_app is None:
            continue
        for e in lib_app:
            if e.get("{%s}node" % TOOLS) == "remove":
                continue
            n = e.get(A_NAME)
            if e.tag in COMPONENTS and n and (n.startswith(".") or "." not in n):
                n = package + (n if n.startswith(".") else "." + n)
                e.set(A_NAME, n)
            same = [x for x in app if (x.tag, x.get(A_NAME)) == (e.tag, n)]
            if same:
                # e.g. ComponentDiscoveryService: each library adds its registrars as meta-data
                have = {(c.tag, c.get(A_NAME)) for c in same[0]}
                same[0].extend(c for c in e if (c.tag, c.get(A_NAME)) not in have)
                continue
            app.append(e)
    ET.ElementTree(root).write(out, encoding="utf-8", xml_declaration=True)


def package(args):
    base = os.path.abspath(args.base)
    rows = [r.split("\t") for r in open(os.path.join(args.work, "aars.txt")).read().splitlines() if r]
    base_manifest = os.path.join(base, "src/main/AndroidManifest.xml")
    app_package = args.package
    if os.path.exists(base_manifest):
        app_package = ET.parse(base_manifest).getroot().get("package", app_package)
    for p in (args.manifest, args.ap):
        os.makedirs(os.path.dirname(os.path.abspath(p)), exist_ok=True)
    merge_manifest(base_manifest, [(d, pkg) for _, d, pkg in rows], app_package, args.manifest)

    shutil.rmtree(args.gen, ignore_errors=True)
    os.makedirs(args.gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", args.manifest]
    res = os.path.join(base, "src/main/res")
    if os.path.isdir(res) and os.listdir(res):
        cmd += ["-S", res]
    cmd += [x for _, d, _ in rows if os.path.isdir(os.path.join(d, "res")) for x in ("-S", os.path.join(d, "res"))]
    assets = os.path.join(base, "src/main/assets")
    if not os.path.isdir(assets):
        assets = os.path.join(os.path.abspath(args.work), "empty-assets")
        os.makedirs(assets, exist_ok=True)
    else:
        cmd += ["-A", assets]
    extra = []
    for _, _, pkg in rows:
        if pkg and pkg != app_package and pkg not in extra:
            extra.append(pkg)
    cmd += ["-I", FRAMEWORK, "-J", args.gen]
    if extra:
        cmd += ["--extra-packages", ":".join(extra)]
    cmd += ["-F", args.ap]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit("aapt failed (exit %d)" % r.returncode)

    conf = os.path.join(args.config, "com/android/tools")
    os.makedirs(conf, exist_ok=True)
    with open(os.path.join(conf, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath(args.ap))
        f.write("android_merged_manifest=%s\n" % os.path.abspath(args.manifest))
        f.write("android_merged_assets=%s\n" % os.path.abspath(assets))


def main():
    ap = argparse.ArgumentParser()
    sub = ap.add_subparsers(dest="cmd", required=True)
    e = sub.add_parser("extract")
    e.add_argument("--work", required=True)
    e.add_argument("--runtime")
    e.add_argument("--test")
    e.add_argument("--classes")
    e.add_argument("--test-classes")
    p = sub.add_parser("package")
    p.add_argument("--work", required=True)
    p.add_argument("--base", required=True)
    p.add_argument("--package", default="com.dorvinex.ichess")
    p.add_argument("--manifest", required=True)
    p.add_argument("--gen", required=True)
    p.add_argument("--ap", required=True)
    p.add_argument("--config", required=True)
    args = ap.parse_args()
    extract(args) if args.cmd == "extract" else package(args)


if __name__ == "__main__":
    main()
