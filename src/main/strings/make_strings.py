#!/usr/bin/env python3
# Builds the string resource that StringTable reads (src/main/resources/s.dat)
# from the readable table strings.tsv beside this script.
#
# Run from the project root after changing strings.tsv, and commit both files:
#     python3 src/main/strings/make_strings.py
#
# strings.tsv: one string a line, "id<TAB>text". Lines that are empty or start
# with "#" are skipped. In the text, \n \r \t \\ and \xNN (one ISO-8859-1 byte)
# are escapes; every other character is itself and must be ISO-8859-1.
# The id is the value that the code passes to StringTable.lookup (a negative
# id is written as id & 0xFFFF).
#
# s.dat: 3 bytes big-endian length L, then L bytes, each XORed with L & 0xFF.
# The string for id N takes bytes N..N+len-1, its length is the byte at N-1;
# the script stops when two strings overlap.
import os
import re

here = os.path.dirname(os.path.abspath(__file__))
source = os.path.join(here, 'strings.tsv')
target = os.path.join(here, '..', 'resources', 's.dat')


def unescape(text):
    return re.sub(r'\\(x[0-9A-Fa-f]{2}|[nrt\\])',
                  lambda m: {'n': '\n', 'r': '\r', 't': '\t', '\\': '\\'}.get(m.group(1)) or chr(int(m.group(1)[1:], 16)),
                  text)


strings = {}
with open(source, encoding='utf-8') as f:
    for number, line in enumerate(f, 1):
        line = line.rstrip('\n')
        if not line or line.startswith('#'):
            continue
        key, text = line.split('\t', 1)
        index = int(key) & 0xFFFF if int(key) < 0 else int(key)
        assert index not in strings, 'line %d: id %d twice' % (number, index)
        strings[index] = unescape(text).encode('latin-1')

size = max(index + len(data) for index, data in strings.items())
buf = bytearray(size)
owner = [None] * size
for index, data in sorted(strings.items()):
    assert len(data) <= 255, 'id %d: longer than 255' % index
    for pos in range(index - 1, index + len(data)):
        assert owner[pos] is None, 'id %d overlaps id %d' % (index, owner[pos])
        owner[pos] = index
    buf[index - 1] = len(data)
    buf[index:index + len(data)] = data

key = size & 0xFF
with open(target, 'wb') as f:
    f.write(size.to_bytes(3, 'big') + bytes(b ^ key for b in buf))
print('%s: %d strings, %d bytes' % (os.path.normpath(target), len(strings), size))
