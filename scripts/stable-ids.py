#!/usr/bin/env python3
"""Builds aapt2's --stable-ids file from the committed R classes, or (--check) verifies them.

usage: stable-ids.py IDS_IN STABLE_OUT R.java...      (IDS_IN from aapt2 --emit-ids)
       stable-ids.py --check IDS R.java...
R field names are mangled resource names ('.' and '-' become '_'): each committed field is
pinned to the real name of the resource it stands for, or reserved under its own name.
"""
import re
import sys

PKG = "com.example.aplicatie"


def committed(paths):
    fields = {}
    for path in paths:
        rtype = None
        for line in open(path, encoding="utf-8"):
            m = re.match(r"\s*public static final class (\w+)", line)
            if m:
                rtype = m.group(1)
                continue
            m = re.match(r"\s*public static int (\w+) = (\d+);", line)
            if m and rtype and rtype != "styleable":
                fields[(rtype, m.group(1))] = int(m.group(2))
    return fields


def emitted(path):
    real = {}
    for line in open(path, encoding="utf-8"):
        m = re.match(r"[\w.]+:(\w+)/(\S+) = 0x([0-9a-f]+)", line.strip())
        if m:
            rtype, name, rid = m.group(1), m.group(2), int(m.group(3), 16)
            real[(rtype, re.sub(r"[.\-]", "_", name))] = (name, rid)
    return real


def main(argv):
    if argv[0] == "--check":
        real, fields = emitted(argv[1]), committed(argv[2:])
        bad = [(k, v, real[k][1]) for k, v in fields.items() if k in real and real[k][1] != v]
        for (rtype, name), want, got in bad:
            print(f"id of {rtype}/{name} is 0x{got:08x}, committed 0x{want:08x}", file=sys.stderr)
        return 1 if bad else 0
    real, fields = emitted(argv[0]), committed(argv[2:])
    with open(argv[1], "w", encoding="utf-8") as out:
        for (rtype, field), rid in sorted(fields.items(), key=lambda kv: kv[1]):
            name = real.get((rtype, field), (field, 0))[0]
            out.write(f"{PKG}:{rtype}/{name} = 0x{rid:08x}\n")
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
