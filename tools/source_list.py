#!/usr/bin/env python3
"""Source list step of the Maven build (exec-maven-plugin, phase generate-sources,
after android_prep.py). Reads build-sources.txt (paths relative to src/main/java,
'src/main/java/' prefix accepted, '#' comments, a directory = every .kt/.java
below it) and writes

  target/build-sources/kotlinc.args            one absolute path a line: the listed
      .kt AND .java files plus the generated app R.java files; the pom gives it
      to K2JVMCompiler as '@target/build-sources/kotlinc.args' (kotlinc reads an
      argfile as individual arguments, so Kotlin sees the listed Java files);
  target/build-sources/build-sources.properties  build.java.includes=%regex[...]
      a single plexus include pattern matching exactly the listed .java files and
      the R.java files (relative to each compile source root); properties-maven-plugin
      reads it and maven-compiler-plugin's <include>${build.java.includes}</include>
      uses it, so javac compiles only those;
  target/build-sources/empty-sourcepath/        javac's -sourcepath (so it cannot pull
      unlisted .java files in implicitly);
  target/build-sources/not-compiled.txt         files under src/main/java not compiled;
  target/build-sources/kotlin.want              a hash of what kotlinc reads (its sources, the
      layouts' views with ids, the names of the other resources, the manifest and the pom; not stubs/server, which no Kotlin file uses). After a
      kotlinc run the pom copies it to kotlin.ok; while the two agree, kotlin.skip=true in
      build-sources.properties skips kotlinc (its classes are still in target/classes).

Without build-sources.txt every file of src/main/java is listed.
usage: source_list.py BASEDIR [LIST_FILE]
"""
import hashlib, os, re, sys
import xml.etree.ElementTree as ET

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
LIST = os.path.join(BASE, sys.argv[2] if len(sys.argv) > 2 else "build-sources.txt")
SRC = os.path.join(BASE, "src/main/java")
STUBS = os.path.join(BASE, "stubs")  # second source root: compiled whole
GEN = os.path.join(BASE, "target/generated-sources/aapt")
OUT = os.path.join(BASE, "target/build-sources")
EXT = (".kt", ".java")


def die(msg):
    sys.stderr.write("source_list: " + msg + "\n")
    sys.exit(1)


def walk(d, top=SRC):
    out = []
    for root, dirs, names in os.walk(d):
        dirs.sort()
        out += [os.path.relpath(os.path.join(root, n), top) for n in sorted(names) if n.endswith(EXT)]
    return out


all_files = walk(SRC)
if os.path.isfile(LIST):
    listed, bad = [], []
    for line in open(LIST, encoding="utf-8"):
        p = line.split("#")[0].strip()
        if not p:
            continue
        drop = p.startswith("-")  # '-path': take this file or directory out again
        p = p.lstrip("-").strip()
        if p.startswith("src/main/java/"):
            p = p[len("src/main/java/"):]
        full = os.path.join(SRC, p)
        if os.path.isdir(full):
            found = walk(full)
        elif os.path.isfile(full) and p.endswith(EXT):
            found = [os.path.normpath(p)]
        else:
            bad.append(p)
            continue
        if drop:
            listed = [f for f in listed if f not in set(found)]
        else:
            listed += found
    if bad:
        die("%s: not a .kt/.java file or directory under src/main/java: %s" % (LIST, ", ".join(bad)))
    listed = list(dict.fromkeys(listed))  # keep order, drop repeats
else:
    listed = all_files

r_files = []
for root, _, names in os.walk(GEN):
    r_files += [os.path.relpath(os.path.join(root, n), GEN) for n in sorted(names) if n.endswith(".java")]

stubs = walk(STUBS, STUBS) if os.path.isdir(STUBS) else []

os.makedirs(os.path.join(OUT, "empty-sourcepath"), exist_ok=True)  # javac -sourcepath (see pom)
with open(os.path.join(OUT, "kotlinc.args"), "w", encoding="utf-8") as fh:
    for p in listed:
        fh.write(os.path.join(SRC, p) + "\n")
    for p in stubs:
        fh.write(os.path.join(STUBS, p) + "\n")
    for p in r_files:
        fh.write(os.path.join(GEN, p) + "\n")
    # kotlinc refuses a run without a Kotlin file ("no source files"); the test run gets it too
    empty = os.path.join(OUT, "empty.kt")
    open(empty, "w").close()
    if not any(p.endswith(".kt") for p in listed + stubs):
        fh.write(empty + "\n")


def rx(path):
    # regex for one relative path, written without backslashes (they would need
    # escaping in a .properties file): every non-word char goes into [...]
    return "".join(c if re.match(r"[\w/-]", c) else "[%s]" % c for c in path.replace(os.sep, "/"))


def kotlin_view(f):
    # what kotlinc reads of a resource: of a layout, its views with an id (tag and id), its includes
    # and fragments; of any other resource file, only that it exists (its ids are in R.java)
    if os.sep + "layout" not in f or not f.endswith(".xml"):
        return b""
    view = []
    for el in ET.parse(f).iter():
        attrs = {k.split("}")[-1]: v for k, v in el.attrib.items()}
        if "id" in attrs or el.tag in ("include", "fragment", "merge"):
            view.append("%s %s %s %s %s" % (el.tag, attrs.get("id"), attrs.get("layout"), attrs.get("name"), attrs.get("class")))
    return "\n".join(view).encode()


digest = hashlib.sha1()
res = [os.path.join(r, n) for r, _, ns in os.walk(os.path.join(BASE, "src/main/res")) for n in ns]
for f in [os.path.join(SRC, p) for p in listed] + [os.path.join(STUBS, p) for p in stubs if not p.startswith("server")] \
        + [os.path.join(GEN, p) for p in r_files] + [os.path.join(BASE, n) for n in ("src/main/AndroidManifest.xml", "pom.xml")]:
    digest.update(os.path.relpath(f, BASE).encode() + b"\0" + (open(f, "rb").read() if os.path.isfile(f) else b""))
for f in sorted(res):
    digest.update(os.path.relpath(f, BASE).encode() + b"\0" + kotlin_view(f))
want = digest.hexdigest()
open(os.path.join(OUT, "kotlin.want"), "w").write(want)
ok = os.path.join(OUT, "kotlin.ok")
skip = os.path.isfile(ok) and open(ok).read() == want

java = [p for p in listed + stubs if p.endswith(".java")] + r_files
with open(os.path.join(OUT, "build-sources.properties"), "w", encoding="utf-8") as fh:
    fh.write("build.java.includes=%%regex[%s]\n" % "|".join(rx(p) for p in java))
    fh.write("kotlin.skip=%s\n" % str(skip).lower())
with open(os.path.join(OUT, "not-compiled.txt"), "w", encoding="utf-8") as fh:
    skipped = [p for p in all_files if p not in set(listed)]
    fh.write("".join(p + "\n" for p in skipped))
print("source_list: %d of %d files under src/main/java compiled, %d under stubs/ (%d .java), %d R.java; "
      "%d left out (target/build-sources/not-compiled.txt)%s"
      % (len(listed), len(all_files), len(stubs), len(java) - len(r_files), len(r_files), len(skipped),
         "; Kotlin unchanged, kotlinc skipped" if skip else ""))
