#!/usr/bin/env python3
"""Writes the game's placeholder art and its sprite data files into this folder.

Rerun from anywhere:  python3 src/main/resources/bin/make_assets.py

- sheet<n>.png: sprite sheets, plain one-colour rectangles (one colour per kind of actor), cut
  into equal frames; Game.SHEET_SIZES gives each sheet's frame size.
- spr<n>.dat: AnimatedSprite data (the format AnimatedSprite.load reads): sequences, frame
  lengths, key frames, body and attack boxes.
- num_s.png, num_l.png: the 11-glyph number strips (0-9 and '-') that the damage numbers use.
- ui.pic, ui.dat: Notifier's UI atlas (loadImages / loadSpriteData): plain placeholder blocks.
- bgm.mid, gplus/sound1.mid: placeholder music, a few seconds of silence (MIDI).
"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))


def png(name, width, height, pixels):
    """pixels(x, y) -> (r, g, b, a)"""
    raw = bytearray()
    for y in range(height):
        raw.append(0)
        for x in range(width):
            raw.extend(pixels(x, y))

    def chunk(kind, data):
        c = struct.pack(">I", len(data)) + kind + data
        return c + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(bytes(raw), 9)) + chunk(b"IEND", b"")
    if name:
        with open(os.path.join(HERE, name), "wb") as f:
            f.write(data)
    return data


def rgb(c, a=255):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)


def blocks(name, fw, fh, colours):
    """A sheet of len(colours) frames side by side, each a plain block of one colour."""
    png(name, fw * len(colours), fh, lambda x, y: rgb(colours[x // fw]))


# --- sprite sheets (numbers match Game.SHEET_SIZES) -------------------------------------------
SHEETS = [
    ("drops", 8, 8, [0x40E0E0, 0xE04040, 0xFFD700]),  # 0 equipment, potion, gold
    ("player", 16, 24, [0x30C030]),  # 1
    ("mounted", 24, 24, [0x208020]),  # 2 the player on his mount
    ("weapon", 12, 4, [0xE0E0E0]),  # 3
    ("fighter", 16, 24, [0xD03030]),  # 4
    ("soldier", 16, 24, [0xE08020]),  # 5
    ("sentinel", 16, 24, [0x9040C0]),  # 6
    ("walker", 12, 12, [0x80C0FF]),  # 7
    ("npc", 16, 24, [0xE0C090]),  # 8
    ("crate", 16, 16, [0x8B5A2B]),  # 9
    ("decoy", 10, 24, [0x808080]),  # 10
    ("fx", 8, 8, [0xFFFF40, 0x4080FF, 0x40FF40, 0xFFFF00]),  # 11 level-up, slow, poison, stun
]
for n, (_, fw, fh, colours) in enumerate(SHEETS):
    blocks("sheet%d.png" % n, fw, fh, colours)


# --- number strips: digits 0-9 and '-' from a 3x5 pixel font -----------------------------------
FONT = ["111101101101111", "010110010010111", "111001111100111", "111001111001111",
        "101101111001001", "111100111001111", "111100111101111", "111001001001001",
        "111101111101111", "111101111001111", "000000111000000"]


def strip(name, cell_w, cell_h, scale, colour):
    ox = (cell_w - 3 * scale) // 2
    oy = (cell_h - 5 * scale) // 2

    def pixel(x, y):
        g = FONT[x // cell_w]
        gx = (x % cell_w - ox) // scale if x % cell_w >= ox else -1
        gy = (y - oy) // scale if y >= oy else -1
        if 0 <= gx < 3 and 0 <= gy < 5 and g[gy * 3 + gx] == "1":
            return rgb(colour)
        return (0, 0, 0, 0)

    png(name, cell_w * 11, cell_h, pixel)


strip("num_s.png", 8, 7, 1, 0xFFFFFF)
strip("num_l.png", 9, 9, 1, 0xFF4040)


# --- AnimatedSprite data ----------------------------------------------------------------------
class Sprite:
    def __init__(self, parts):
        self.parts = parts  # base sheet numbers
        self.tiles = []  # (sheet, frame)
        self.cells = []  # (body box index, attack box index, [(tile, x, y, transform)])
        self.seqs = []  # [(cell, duration, flags)]
        self.body = []
        self.attack = []

    def tile(self, sheet, frame):
        if (sheet, frame) not in self.tiles:
            self.tiles.append((sheet, frame))
        return self.tiles.index((sheet, frame))

    def box(self, table, rect):
        if rect not in table:
            table.append(rect)
        return table.index(rect)

    def cell(self, body, attack, entries):
        c = (self.box(self.body, body), self.box(self.attack, attack), entries)
        self.cells.append(c)
        return len(self.cells) - 1

    def write(self, name):
        out = bytearray()
        h = lambda v: out.extend(struct.pack(">h", v))
        i = lambda v: out.extend(struct.pack(">i", v))
        h(len(self.parts))
        for p in self.parts:
            h(p)
        for _ in self.parts:
            h(0)  # no frame overrides
        for _ in self.parts:
            out.append(0)  # no alternate sheets
        h(len(self.tiles))
        for sheet, frame in self.tiles:
            i(sheet << 16 | frame)
        h(len(self.cells))
        for body, attack, _ in self.cells:
            out.extend(bytes([body, attack]))
        for _, _, entries in self.cells:
            out.append(len(entries))
        start = 0
        for _, _, entries in self.cells:
            h(start)
            start += len(entries)
        h(start)
        h(start)
        for _, _, entries in self.cells:
            for tile, x, y, transform in entries:
                i(transform << 28 | tile << 18 | (x & 511) << 9 | (y & 511))
        h(len(self.seqs))
        out.extend(bytes(len(self.seqs)))  # frame kinds
        out.extend(bytes([len(s) for s in self.seqs]))
        start = 0
        for s in self.seqs:
            h(start)
            start += 2 * len(s)
        h(start)
        h(start // 2)
        for s in self.seqs:
            for cell, duration, flags in s:
                h(cell | duration << 10)
                h(flags)
        h(len(self.body))
        h(len(self.attack))
        for r in self.body + self.attack:
            for v in r:
                h(v)
        h(0)  # no hit boxes
        with open(os.path.join(HERE, name), "wb") as f:
            f.write(out)


def key(hit=0, skip=0, move=0):
    """The second short of a frame: nibble 0 hit type, 1 ticks to skip, 2 move distance."""
    return hit | skip << 4 | move << 8


NO_ATTACK = (0, 0, 0, 0)
# attack boxes by facing group: side (drawn facing left), up, down
REACH = [(-30, -20, -4, -4), (-10, -44, 10, -20), (-10, -8, 10, 16)]
WEAPON = [(-20, -14), (-2, -34), (-2, -6)]
WEAPON_BACK = [(2, -14), (-2, -20), (-2, -18)]


def humanoid(body_sheet, roles, extra=None):
    """roles: for each group of three sequences (side, up, down), one of idle, walk, attack,
    skill, hurt, stand, die."""
    w, hgt = SHEETS[body_sheet][1], SHEETS[body_sheet][2]
    s = Sprite([body_sheet, 3, 11])
    body = s.tile(body_sheet, 0)
    weapon = s.tile(3, 0)
    body_box = (-w // 2, -hgt, w // 2, 0)

    def pose(f, dy=0, arm=None, attack=NO_ATTACK, lying=False):
        entries = []
        if lying:
            entries.append((body, -hgt // 2, -w, 1))
        else:
            entries.append((body, -w // 2, -hgt + dy, 0))
        if arm is not None:
            entries.append((weapon, arm[0], arm[1] + dy, 0))
        return s.cell(body_box, attack, entries)

    for role in roles:
        for f in range(3):
            if role == "idle":
                seq = [(pose(f), 10, 0)]
            elif role == "walk":
                seq = [(pose(f, dy), 4, 0) for dy in (0, -1, 0, -1)]
            elif role == "attack":
                seq = [(pose(f, arm=WEAPON_BACK[f]), 2, 0),
                       (pose(f, arm=WEAPON[f], attack=REACH[f]), 3, key(hit=1, move=2)),
                       (pose(f, arm=WEAPON[f]), 3, 0)]
            elif role == "skill":
                seq = [(pose(f, arm=WEAPON_BACK[f]), 3, 0),
                       (pose(f, arm=WEAPON[f], attack=REACH[f]), 3, key(hit=2, move=3)),
                       (pose(f, arm=WEAPON[f], attack=REACH[f]), 3, key(hit=1, move=2)),
                       (pose(f, arm=WEAPON_BACK[f]), 3, 0)]
            elif role == "hurt":
                seq = [(pose(f, dy=1), 2, key(move=4)), (pose(f), 3, key(move=1))]
            elif role == "stand":
                seq = [(pose(f, arm=WEAPON_BACK[f]), 4, key(move=1)), (pose(f), 4, 0)]
            else:  # die
                seq = [(pose(f, dy=2), 3, 0), (pose(f, lying=True), 4, 0), (pose(f, lying=True), 6, 0)]
            s.seqs.append(seq)
    if extra:
        extra(s)
    return s


def player_extras(s):
    ring = s.tile(11, 0)
    # 18: level-up, a ring rising over the head
    s.seqs.append([(s.cell((0, 0, 0, 0), NO_ATTACK, [(ring, -4, -30 - 4 * k, 0)]), 2, 0) for k in range(6)])
    # 19, 20, 21: slow, poison and stun over the head
    for frame in (1, 2, 3):
        icon = s.tile(11, frame)
        s.seqs.append([(s.cell((0, 0, 0, 0), NO_ATTACK, [(icon, -4, -36 - k, 0)]), 3, 0) for k in (0, 1)])


def simple(sheet, anims, box=None):
    """Sprites with whole-sheet frames: anims is a list of sequences of (frame, duration, dy)."""
    w, hgt = SHEETS[sheet][1], SHEETS[sheet][2]
    s = Sprite([sheet])
    box = box or (-w // 2, -hgt, w // 2, 0)
    for seq in anims:
        s.seqs.append([(s.cell(box, NO_ATTACK, [(s.tile(sheet, f), -w // 2, -hgt + dy, 0)]), d, 0)
                       for f, d, dy in seq])
    return s


SOLDIER = ["idle", "walk", "attack", "skill", "hurt", "die"]
FIGHTER = ["idle", "walk", "attack", "hurt", "stand", "die", "die"]
SENTINEL = ["idle", "walk", "attack", "skill", "stand", "hurt", "die"]

# 0 decoy (sprite 0 never advances), 1 drops, 2 player, 3 mounted player, 4..9 the others
simple(10, [[(0, 10, 0)]]).write("spr0.dat")
drops = Sprite([0])
for n in range(22):
    frame = {0: 0, 1: 0, 18: 1, 19: 1, 20: 2, 21: 2}.get(n)
    if frame is None:
        drops.seqs.append([(drops.cell(NO_ATTACK, NO_ATTACK, []), 10, 0)])
    elif n % 2 == 0:  # still sliding: spinning
        drops.seqs.append([(drops.cell((-4, -8, 4, 0), NO_ATTACK, [(drops.tile(0, frame), -4, -8 - k, 0)]), 2, 0)
                           for k in (0, 2)])
    else:  # landed
        drops.seqs.append([(drops.cell((-4, -8, 4, 0), NO_ATTACK, [(drops.tile(0, frame), -4, -8 - k, 0)]), 6, 0)
                           for k in (0, 1)])
drops.write("spr1.dat")
humanoid(1, SOLDIER, player_extras).write("spr2.dat")
humanoid(2, SOLDIER, player_extras).write("spr3.dat")
humanoid(4, FIGHTER).write("spr4.dat")
humanoid(5, SOLDIER).write("spr5.dat")
humanoid(6, SENTINEL).write("spr6.dat")
simple(7, [[(0, 6, 0), (0, 6, -1)], [(0, 2, -2), (0, 2, -4)]]).write("spr7.dat")
simple(8, [[(0, 12, 0), (0, 12, -1)], [(0, 10, 0)]]).write("spr8.dat")
simple(9, [[(0, 10, 0)], [(0, 2, 2), (0, 2, 6), (0, 10, 12)]]).write("spr9.dat")


# --- Notifier's UI atlas ------------------------------------------------------------------------
def hud(x, y):
    """The HUD's top bar: HP (red), MP (blue) and EXP (yellow) bands on a dark frame."""
    if 40 <= x < 120 and 6 <= y < 11:
        return rgb(0xE02020)
    if 40 <= x < 120 and 15 <= y < 20:
        return rgb(0x2060E0)
    if 40 <= x < 120 and 22 <= y < 25:
        return rgb(0xE0C020)
    return rgb(0x202838)


# Image 0 is the HUD's bar; image 1 a strip of plain blocks, one of which stands for the graphic of
# every other (panel, element) of SpriteRenderer's layout: spriteFrames[1][panel][element].
BLOCKS = [0x705838, 0x386070, 0x604070, 0x407048, 0x704040, 0x506070, 0x707038]
IMAGES = [png(None, 240, 28, hud), png(None, 20 * len(BLOCKS), 10, lambda x, y: rgb(BLOCKS[x // 20]))]
with open(os.path.join(HERE, "ui.pic"), "wb") as f:
    f.write(struct.pack(">hh", len(IMAGES), len(IMAGES)))
    for n, data in enumerate(IMAGES):
        f.write(struct.pack(">hi", n, len(data)) + data)

PARTS = [[0, 0, 0, 240, 28]] + [[1, 20 * k, 0, 20, 10] for k in range(len(BLOCKS))]  # image, x, y, w, h
PANELS, ELEMENTS = 24, 28
ELEMENT_FRAMES = [[[1 + (p * 3 + e) % len(BLOCKS), 0, 0] for e in range(ELEMENTS)] for p in range(PANELS)]
ELEMENT_FRAMES[16][2] = [0, 0, 0]
FRAMES = [[], ELEMENT_FRAMES]  # [id][state][frame] = (part, dx, dy)*
with open(os.path.join(HERE, "ui.dat"), "wb") as f:
    f.write(struct.pack(">h", len(PARTS)))
    for p in PARTS:
        f.write(struct.pack(">h%dh" % len(p), len(p), *p))
    f.write(struct.pack(">h", len(FRAMES)))
    for states in FRAMES:
        f.write(struct.pack(">h", len(states)))
        for frames in states:
            f.write(struct.pack(">h", len(frames)))
            for fr in frames:
                f.write(struct.pack(">h%dh" % len(fr), len(fr), *fr))


# --- placeholder music: one track that holds four silent seconds, then ends --------------------
def silent_midi(name):
    track = b"\x00\xff\x51\x03\x07\xa1\x20"  # tempo: 500000 us a quarter
    track += b"\x87\x40\xff\x2f\x00"  # 8 quarters (960 ticks at 120), then end of track
    data = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 120) + b"MTrk" + struct.pack(">I", len(track)) + track
    with open(os.path.join(HERE, name), "wb") as f:
        f.write(data)


silent_midi("bgm.mid")
silent_midi(os.path.join("gplus", "sound1.mid"))
