#!/usr/bin/env python3
"""Copies one AAR's res/ to OUT, changed so that Debian's aapt (framework-res of API 29) links it.

Usage: fix-lib-res.py AAR_DIR OUT_RES_DIR
Changes (each found by the failure the one before left; see README.md, "Build"):
  android:lStar dropped; <macro> inlined; <id name=".."/> as <item type="id">; format= dropped on android:
  attrs; @id/ in layouts as @+id/; percent dimens as <item type="dimen">; *-v31 / *-v34 folders left out;
  aapt2's inline <aapt:attr> blocks moved into resource files of their own.
"""
import os
import re
import shutil
import sys
from xml.dom import minidom

src = os.path.join(sys.argv[1], "res")
out = sys.argv[2]
shutil.rmtree(out, ignore_errors=True)
os.makedirs(out)
if not os.path.isdir(src):
    sys.exit(0)

SKIP_QUAL = re.compile(r"-v(31|32|33|34|35)\b")
macros = {}
files = []
for folder in sorted(os.listdir(src)):
    if SKIP_QUAL.search(folder):
        continue
    os.makedirs(os.path.join(out, folder), exist_ok=True)
    for name in sorted(os.listdir(os.path.join(src, folder))):
        s, d = os.path.join(src, folder, name), os.path.join(out, folder, name)
        if not name.endswith(".xml"):
            shutil.copyfile(s, d)
            continue
        text = open(s, encoding="utf-8").read()
        if folder.startswith("values"):
            for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                macros[m.group(1)] = m.group(2).strip()
        files.append((folder, name, text))


def macro(m):
    return macros[m.group(1)]


for folder, name, text in files:
    if macros:
        for _ in range(10):
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", macro, text)
            if new == text:
                break
            text = new
        text = re.sub(r"\s*<macro name=\"[^\"]+\">.*?</macro>", "", text, flags=re.S)
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), text)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    if folder.startswith("layout"):
        text = text.replace('"@id/', '"@+id/')
    open(os.path.join(out, folder, name), "w", encoding="utf-8").write(text)

# aapt2's inline resources: <aapt:attr name="android:drawable"><vector .../></aapt:attr> inside an element
# becomes a file of its own, referenced from the parent's attribute.
ANIM_TAGS = {"objectAnimator", "animator", "set", "propertyValuesHolder"}
INTERP_TAGS = {"pathInterpolator", "linearInterpolator", "accelerateInterpolator", "decelerateInterpolator",
               "accelerateDecelerateInterpolator", "overshootInterpolator", "anticipateInterpolator",
               "anticipateOvershootInterpolator", "bounceInterpolator", "cycleInterpolator"}


def extract(path, folder, base):
    text = open(path, encoding="utf-8").read()
    if "aapt:attr" not in text:
        return
    doc = minidom.parseString(text.encode("utf-8"))
    root = doc.documentElement
    ns = {k: v for k, v in root.attributes.items() if k.startswith("xmlns:")}
    count = 0
    while True:
        nodes = doc.getElementsByTagName("aapt:attr")
        if not nodes:
            break
        node = nodes[0]
        parent = node.parentNode
        child = next(c for c in node.childNodes if c.nodeType == c.ELEMENT_NODE)
        kind = "animator" if child.tagName in ANIM_TAGS else "interpolator" if child.tagName in INTERP_TAGS \
            else "drawable"
        qual = folder[len(folder.split("-")[0]):]
        new_name = "%s__aapt%d" % (base, count)
        count += 1
        new_doc = minidom.Document()
        copy = child.cloneNode(True)
        new_doc.appendChild(copy)
        for k, v in ns.items():
            if k != "xmlns:aapt" and not copy.hasAttribute(k):
                copy.setAttribute(k, v)
        if "aapt:attr" in copy.toxml():
            copy.setAttribute("xmlns:aapt", ns.get("xmlns:aapt", "http://schemas.android.com/aapt"))
        new_folder = os.path.join(out, kind + qual)
        os.makedirs(new_folder, exist_ok=True)
        new_path = os.path.join(new_folder, new_name + ".xml")
        open(new_path, "w", encoding="utf-8").write(new_doc.toxml())
        parent.setAttribute(node.getAttribute("name"), "@%s/%s" % (kind, new_name))
        parent.removeChild(node)
        extract(new_path, kind + qual, new_name)
    if root.hasAttribute("xmlns:aapt"):
        root.removeAttribute("xmlns:aapt")
    open(path, "w", encoding="utf-8").write(doc.toxml())


for folder, name, _ in files:
    if not folder.startswith("values"):
        extract(os.path.join(out, folder, name), folder, name[:-4])
