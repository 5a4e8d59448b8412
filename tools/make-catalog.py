#!/usr/bin/env python3
"""Writes src/main/assets/database/ultimatenes.db, the bundled catalog, in its plainest working
form: the tables Database.kt reads (one set per system, NES_ and SNES_, plus MEDIA) with a handful
of rows each. Run from the project's root after changing a row; the .db is committed."""
import os, sqlite3

DB = 'src/main/assets/database/ultimatenes.db'
TABLES = '''
CREATE TABLE {S}_GAME (GAME_ID INTEGER PRIMARY KEY, GAME_SHEET_ID INTEGER NOT NULL DEFAULT 0, GAME_SHEET_INDEX INTEGER NOT NULL DEFAULT 0,
  GAME_SORT_TITLE TEXT NOT NULL DEFAULT '', GAME_TITLE TEXT NOT NULL DEFAULT '', GAME_SCREENSHOT_COUNT INTEGER NOT NULL DEFAULT 0,
  GAME_GENRE_IDS TEXT NOT NULL DEFAULT '', GAME_RELEASE_DATE_MONTH INTEGER NOT NULL DEFAULT 0, GAME_RELEASE_DATE_YEAR INTEGER NOT NULL DEFAULT 0,
  GAME_PLAYER_MODE_ID INTEGER NOT NULL DEFAULT 0, GAME_PUBLISHER_IDS TEXT NOT NULL DEFAULT '', GAME_DEVELOPER_IDS TEXT NOT NULL DEFAULT '',
  GAME_PORT_DEVELOPER_IDS TEXT NOT NULL DEFAULT '', GAME_TYPE_ID INTEGER NOT NULL DEFAULT 0, GAME_AVAILABILITY_ID INTEGER NOT NULL DEFAULT 0,
  GAME_SPECIAL_IDS TEXT NOT NULL DEFAULT '', GAME_REGION_ID INTEGER NOT NULL DEFAULT 0, GAME_REGION_VARIANT_IDS TEXT NOT NULL DEFAULT '',
  REVIEWER_ID INTEGER NOT NULL DEFAULT 0, GAME_REVIEW TEXT NOT NULL DEFAULT '', GAME_RATING REAL NOT NULL DEFAULT -1,
  GAME_3D_BOX INTEGER NOT NULL DEFAULT 0, MEDIA_IDS TEXT NOT NULL DEFAULT '', GAME_SEARCH_PARAMS TEXT NOT NULL DEFAULT '',
  GAME_FREE INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_GAME_VARIANT (GAME_VARIANT_ID INTEGER PRIMARY KEY, GAME_ID INTEGER NOT NULL, GAME_VARIANT_TITLE TEXT NOT NULL DEFAULT '',
  GAME_PUBLISHER_IDS TEXT NOT NULL DEFAULT '', GAME_DEVELOPER_IDS TEXT NOT NULL DEFAULT '', GAME_PORT_DEVELOPER_IDS TEXT NOT NULL DEFAULT '',
  GAME_VARIANT_RELEASE_DATE_MONTH INTEGER NOT NULL DEFAULT 0, GAME_VARIANT_RELEASE_DATE_YEAR INTEGER NOT NULL DEFAULT 0,
  GAME_AVAILABILITY_ID INTEGER NOT NULL DEFAULT 0, GAME_VARIANT_REVIEW TEXT NOT NULL DEFAULT '', REVIEWER_ID INTEGER NOT NULL DEFAULT 0,
  GAME_VARIANT_SCREENSHOT_COUNT INTEGER NOT NULL DEFAULT 0, GAME_VARIANT_SEARCH_PARAMS TEXT NOT NULL DEFAULT '',
  GAME_VARIANT_SORT_ORDER INTEGER NOT NULL DEFAULT 0, GAME_VARIANT_PRICE_CART REAL NOT NULL DEFAULT 0,
  GAME_VARIANT_PRICE_CIB REAL NOT NULL DEFAULT 0, GAME_VARIANT_PRICE_NEW REAL NOT NULL DEFAULT 0,
  GAME_REGION_ID INTEGER NOT NULL DEFAULT 0, GAME_VARIANT_CART_INDEX INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_GAME_REGION (GAME_REGION_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL);
CREATE TABLE {S}_GAME_GENIE_CODE (GAME_GENIE_CODE_ID INTEGER PRIMARY KEY, GAME_GENIE_CODE_CATEGORY_ID INTEGER NOT NULL DEFAULT 0, GAME_ID INTEGER NOT NULL, TITLE TEXT NOT NULL DEFAULT '', CODE TEXT NOT NULL DEFAULT '', SORT_ORDER INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_GAME_TIP (GAME_TIP_ID INTEGER PRIMARY KEY, GAME_ID INTEGER NOT NULL, TITLE TEXT NOT NULL DEFAULT '', TEXT TEXT NOT NULL DEFAULT '', SORT_ORDER INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_GAME_CODE (GAME_CODE_ID INTEGER PRIMARY KEY, GAME_ID INTEGER NOT NULL, TITLE TEXT NOT NULL DEFAULT '', TEXT TEXT NOT NULL DEFAULT '', SORT_ORDER INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_REVIEWER (REVIEWER_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL);
CREATE TABLE {S}_GAME_PLAYER_MODE (GAME_PLAYER_MODE_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL, SORT_ORDER INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_GAME_GENRE (GAME_GENRE_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL);
CREATE TABLE {S}_GAME_PUBLISHER (GAME_PUBLISHER_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL, SORT_NAME TEXT NOT NULL DEFAULT '');
CREATE TABLE {S}_GAME_DEVELOPER (GAME_DEVELOPER_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL, SORT_NAME TEXT NOT NULL DEFAULT '');
CREATE TABLE {S}_GAME_TYPE (GAME_TYPE_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL);
CREATE TABLE {S}_GAME_AVAILABILITY (GAME_AVAILABILITY_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL, SORT_ORDER INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_GAME_SPECIAL (GAME_SPECIAL_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL);
CREATE TABLE {S}_ACCESSORY (ACCESSORY_ID INTEGER PRIMARY KEY, ACCESSORY_TITLE TEXT NOT NULL DEFAULT '', ACCESSORY_SORT_TITLE TEXT NOT NULL DEFAULT '',
  ACCESSORY_DEVELOPER_IDS TEXT NOT NULL DEFAULT '', ACCESSORY_DESCRIPTION TEXT NOT NULL DEFAULT '',
  ACCESSORY_RELEASE_DATE_MONTH INTEGER NOT NULL DEFAULT 0, ACCESSORY_RELEASE_DATE_YEAR INTEGER NOT NULL DEFAULT 0,
  ACCESSORY_SEARCH_PARAMS TEXT NOT NULL DEFAULT '', ACCESSORY_AVAILABILITY_ID INTEGER NOT NULL DEFAULT 0,
  MEDIA_IDS TEXT NOT NULL DEFAULT '', ACCESSORY_REGION_ID INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_ACCESSORY_VARIANT (ACCESSORY_VARIANT_ID INTEGER PRIMARY KEY, ACCESSORY_ID INTEGER NOT NULL, ACCESSORY_VARIANT_TITLE TEXT NOT NULL DEFAULT '',
  ACCESSORY_DEVELOPER_IDS TEXT NOT NULL DEFAULT '', ACCESSORY_VARIANT_RELEASE_DATE_MONTH INTEGER NOT NULL DEFAULT 0,
  ACCESSORY_VARIANT_RELEASE_DATE_YEAR INTEGER NOT NULL DEFAULT 0, ACCESSORY_REGION_ID INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_ACCESSORY_REGION (ACCESSORY_REGION_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL);
CREATE TABLE {S}_ACCESSORY_DEVELOPER (ACCESSORY_DEVELOPER_ID INTEGER PRIMARY KEY, ACCESSORY_DEVELOPER_NAME TEXT NOT NULL, ACCESSORY_DEVELOPER_SORT_NAME TEXT NOT NULL DEFAULT '');
CREATE TABLE {S}_ACCESSORY_AVAILABILITY (ACCESSORY_AVAILABILITY_ID INTEGER PRIMARY KEY, ACCESSORY_AVAILABILITY_NAME TEXT NOT NULL, ACCESSORY_AVAILABILITY_SORT_ORDER INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_SYSTEM (SYSTEM_ID INTEGER PRIMARY KEY, SYSTEM_TITLE TEXT NOT NULL DEFAULT '', SYSTEM_SORT_TITLE TEXT NOT NULL DEFAULT '',
  SYSTEM_DEVELOPER_IDS TEXT NOT NULL DEFAULT '', SYSTEM_DESCRIPTION TEXT NOT NULL DEFAULT '',
  SYSTEM_RELEASE_DATE_MONTH INTEGER NOT NULL DEFAULT 0, SYSTEM_RELEASE_DATE_YEAR INTEGER NOT NULL DEFAULT 0,
  SYSTEM_SEARCH_PARAMS TEXT NOT NULL DEFAULT '', SYSTEM_AVAILABILITY_ID INTEGER NOT NULL DEFAULT 0,
  MEDIA_IDS TEXT NOT NULL DEFAULT '', SYSTEM_REGION_ID INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_SYSTEM_VARIANT (SYSTEM_VARIANT_ID INTEGER PRIMARY KEY, SYSTEM_ID INTEGER NOT NULL, SYSTEM_VARIANT_TITLE TEXT NOT NULL DEFAULT '',
  SYSTEM_DEVELOPER_IDS TEXT NOT NULL DEFAULT '', SYSTEM_VARIANT_RELEASE_DATE_MONTH INTEGER NOT NULL DEFAULT 0,
  SYSTEM_VARIANT_RELEASE_DATE_YEAR INTEGER NOT NULL DEFAULT 0, SYSTEM_REGION_ID INTEGER NOT NULL DEFAULT 0,
  SYSTEM_VARIANT_SORT_ORDER INTEGER NOT NULL DEFAULT 0);
CREATE TABLE {S}_SYSTEM_REGION (SYSTEM_REGION_ID INTEGER PRIMARY KEY, NAME TEXT NOT NULL);
CREATE TABLE {S}_SYSTEM_DEVELOPER (SYSTEM_DEVELOPER_ID INTEGER PRIMARY KEY, SYSTEM_DEVELOPER_NAME TEXT NOT NULL, SYSTEM_DEVELOPER_SORT_NAME TEXT NOT NULL DEFAULT '');
CREATE TABLE {S}_SYSTEM_AVAILABILITY (SYSTEM_AVAILABILITY_ID INTEGER PRIMARY KEY, SYSTEM_AVAILABILITY_NAME TEXT NOT NULL, SYSTEM_AVAILABILITY_SORT_ORDER INTEGER NOT NULL DEFAULT 0);
'''

# Lookup tables, the same for both systems
REGIONS = [(1, 'North America'), (2, 'Europe'), (3, 'Japan')]
COMMON = {
    'REVIEWER': [(0, 'Description'), (1, 'Staff Review')],
    'GAME_PLAYER_MODE': [(1, '1 Player', 1), (2, '2 Players Alternating', 2), (3, '2 Players Simultaneous', 3)],
    'GAME_TYPE': [(1, 'Licensed'), (2, 'Unlicensed'), (4, 'Special/Promo')],
    'GAME_AVAILABILITY': [(1, 'Retail', 1), (2, 'Common', 2), (3, 'Uncommon', 3), (4, 'Rare', 4), (5, 'Very Common', 5), (6, 'Rental Only', 6), (7, 'Very Rare', 7)],
    'GAME_SPECIAL': [(1, 'Battery Save'), (2, 'Zapper'), (3, 'Password'), (4, 'Multitap')],
    'GAME_REGION': REGIONS + [(11, 'Australia')], 'ACCESSORY_REGION': REGIONS, 'SYSTEM_REGION': REGIONS,
    'ACCESSORY_AVAILABILITY': [(1, 'Common', 1), (2, 'Uncommon', 2), (3, 'Rare', 3)],
    'SYSTEM_AVAILABILITY': [(1, 'Common', 1), (2, 'Uncommon', 2), (3, 'Rare', 3)],
}

G = ('GAME_ID, GAME_SHEET_ID, GAME_SHEET_INDEX, GAME_SORT_TITLE, GAME_TITLE, GAME_SCREENSHOT_COUNT, GAME_GENRE_IDS, '
     'GAME_RELEASE_DATE_MONTH, GAME_RELEASE_DATE_YEAR, GAME_PLAYER_MODE_ID, GAME_PUBLISHER_IDS, GAME_DEVELOPER_IDS, '
     'GAME_PORT_DEVELOPER_IDS, GAME_TYPE_ID, GAME_AVAILABILITY_ID, GAME_SPECIAL_IDS, GAME_REGION_ID, GAME_REGION_VARIANT_IDS, '
     'REVIEWER_ID, GAME_REVIEW, GAME_RATING, GAME_3D_BOX, MEDIA_IDS, GAME_SEARCH_PARAMS, GAME_FREE')
GV = ('GAME_VARIANT_ID, GAME_ID, GAME_VARIANT_TITLE, GAME_PUBLISHER_IDS, GAME_DEVELOPER_IDS, GAME_PORT_DEVELOPER_IDS, '
      'GAME_VARIANT_RELEASE_DATE_MONTH, GAME_VARIANT_RELEASE_DATE_YEAR, GAME_AVAILABILITY_ID, GAME_VARIANT_REVIEW, REVIEWER_ID, '
      'GAME_VARIANT_SCREENSHOT_COUNT, GAME_VARIANT_SEARCH_PARAMS, GAME_VARIANT_SORT_ORDER, GAME_VARIANT_PRICE_CART, '
      'GAME_VARIANT_PRICE_CIB, GAME_VARIANT_PRICE_NEW, GAME_REGION_ID, GAME_VARIANT_CART_INDEX')

SYSTEMS = {
  'NES': {
    'GAME_PUBLISHER': [(1, 'Nintendo', 'Nintendo'), (2, 'Capcom', 'Capcom'), (3, 'Konami', 'Konami'), (4, 'Tengen', 'Tengen'), (5, 'Active Enterprises', 'Active Enterprises'), (6, 'Mattel', 'Mattel')],
    'GAME_DEVELOPER': [(1, 'Nintendo R&D1', 'Nintendo R&D1'), (2, 'Nintendo EAD', 'Nintendo EAD'), (3, 'Capcom', 'Capcom'), (4, 'Konami', 'Konami'), (5, 'Tengen', 'Tengen'), (6, 'Micro Genius', 'Micro Genius')],
    'GAME_GENRE': [(1, 'Platformer'), (2, 'Action-Adventure'), (3, 'Puzzle'), (4, 'Shooter'), (5, 'Compilation')],
    # id, sheet, index, sort title, title, screenshots, genres, month, year, players, publishers, developers,
    # port developers, type, availability, specials, region, region variants, reviewer, review, rating, 3d box,
    # media, search params, free
    'GAME': [
      (1, 1, 1, '1942', '1942', 2, '4;', 11, 1986, 3, '2;', '3;', '', 1, 2, '', 1, '', 1, 'A vertical shooter set over the Pacific.', 2.5, 0, '', ' nes', 0),
      (2, 1, 2, 'Action 52', 'Action 52', 1, '5;', 1, 1991, 1, '5;', '6;', '', 2, 4, '', 1, '', 1, 'Fifty-two games on one cartridge, few of them finished.', 0.0, 0, '', ' nes', 0),
      (3, 1, 3, 'Castlevania', 'Castlevania', 2, '1;2;', 5, 1987, 1, '3;', '4;', '', 1, 3, '', 1, '', 1, 'Simon Belmont climbs Dracula\'s castle.\nSix stages, one whip.', 4.0, 1, '1;', ' nes', 0),
      (4, 1, 4, 'Duck Hunt', 'Duck Hunt', 2, '4;', 10, 1985, 2, '1;', '1;', '', 1, 5, '2;', 1, '', 0, 'Shoot the ducks with the Zapper before the dog laughs.', 3.0, 0, '', ' nes zapper', 1),
      (5, 1, 5, 'Legend of Zelda, The', 'The Legend of Zelda', 3, '2;', 8, 1987, 1, '1;', '2;', '', 1, 2, '1;', 1, '', 1, 'Link explores Hyrule to gather the Triforce.', 5.0, 1, '1;2;', ' nes', 1),
      (6, 1, 6, 'Mega Man 2', 'Mega Man 2', 2, '1;', 6, 1989, 1, '2;', '3;', '', 1, 3, '3;', 1, '', 1, 'Eight robot masters, one blue bomber.', 4.5, 0, '', ' nes', 0),
      (7, 1, 7, 'Metroid', 'Metroid', 2, '1;2;', 8, 1987, 1, '1;', '1;', '', 1, 2, '3;', 1, '', 1, 'Samus Aran explores planet Zebes.', 4.0, 0, '', ' nes', 1),
      (8, 1, 8, 'Super Mario Bros. / Duck Hunt', 'Super Mario Bros. / Duck Hunt', 2, '1;4;', 11, 1988, 2, '1;', '2;1;', '', 4, 1, '2;', 1, '', 0, 'The pack-in cartridge with two games.', -1.0, 0, '', ' nes', 1),
      (9, 1, 9, 'Tetris', 'Tetris', 1, '3;', 5, 1989, 3, '4;', '5;', '', 2, 4, '', 1, '', 1, 'The unlicensed release, withdrawn within weeks.', 4.0, 0, '', ' nes tengen', 0),
    ],
    'GAME_VARIANT': [
      (1, 3, 'Castlevania (Europe)', '3;', '4;', '', 4, 1988, 3, '', 0, 0, ' pal', 1, 0, 0, 0, 2, 2),
      (2, 5, 'The Legend of Zelda (Gray Cart)', '1;', '2;', '', 1, 1988, 3, '', 0, 0, ' gray', 1, 0, 0, 0, 1, 2),
      (3, 5, 'The Hyrule Fantasy', '1;', '2;', '', 2, 1986, 4, '', 0, 0, ' famicom', 2, 0, 0, 0, 3, 3),
      (4, 7, 'Metroid (Australia)', '6;', '1;', '', 9, 1988, 2, '', 0, 0, ' australia', 1, 0, 0, 0, 11, 2),
    ],
    'GAME_GENIE_CODE': [(1, 1, 3, 'Infinite lives', 'SXXVVK', 1), (2, 2, 3, 'Start with 99 hearts', 'AEVGLLGA + APVGGLAZ', 2),
                        (3, 1, 6, 'Infinite energy', 'SZKEIESE', 1), (4, 3, 5, 'Start with 8 hearts', 'AKYGKGYA', 1)],
    'GAME_TIP': [(1, 3, 'Hidden meat', 'Whip the wall at the end of stage one for a pot roast.<br/><br/><div class="tips-codes-image" #1#></div>', 1), (2, 5, 'Second quest', 'Name the hero ZELDA to start the second quest.', 1)],
    'GAME_CODE': [(1, 6, 'Final stage password', 'A5 B2 B4 C1 C3 C5 D4 D5 E2<br/><br/><div class="tips-codes-image" #1#></div>', 1), (2, 7, 'Justin Bailey', 'JUSTIN BAILEY ------ ------', 1)],
    'ACCESSORY_DEVELOPER': [(1, 'Nintendo', 'Nintendo'), (2, 'Bandai', 'Bandai')],
    'ACCESSORY': [
      (1, 'NES Advantage', 'NES Advantage', '1;', 'An arcade stick with turbo and slow motion.', 1, 1987, ' nes', 1, '', 1),
      (2, 'Power Pad', 'Power Pad', '2;1;', 'A floor mat with twelve pressure buttons.', 8, 1988, ' nes', 2, '', 1),
      (3, 'Zapper', 'Zapper', '1;', 'The light gun.', 10, 1985, ' nes light gun', 1, '1;', 1),
    ],
    'ACCESSORY_VARIANT': [(1, 3, 'Zapper (Orange)', '1;', 1, 1989, 1), (2, 3, 'Zapper (Gray, Europe)', '1;', 9, 1987, 2)],
    'SYSTEM_DEVELOPER': [(1, 'Nintendo', 'Nintendo')],
    'SYSTEM': [
      (1, 'Family Computer', 'Family Computer', '1;', 'The Japanese original with hardwired controllers.', 7, 1983, ' famicom', 2, '', 3),
      (2, 'NES Control Deck', 'NES Control Deck', '1;', 'The front-loading console.', 10, 1985, ' nes console', 1, '1;', 1),
      (3, 'NES Top Loader', 'NES Top Loader', '1;', 'The redesigned NES-101.', 10, 1993, ' nes-101', 3, '', 1),
    ],
    'SYSTEM_VARIANT': [(1, 2, 'Action Set', '1;', 11, 1988, 1, 1), (2, 2, 'Control Deck (Europe)', '1;', 9, 1986, 2, 2)],
  },
  'SNES': {
    'GAME_PUBLISHER': [(1, 'Nintendo', 'Nintendo'), (2, 'Square', 'Square'), (3, 'Capcom', 'Capcom')],
    'GAME_DEVELOPER': [(1, 'Nintendo EAD', 'Nintendo EAD'), (2, 'Nintendo R&D1', 'Nintendo R&D1'), (3, 'Square', 'Square'), (4, 'Capcom', 'Capcom'), (5, 'Rare', 'Rare')],
    'GAME_GENRE': [(1, 'Platformer'), (2, 'Action-Adventure'), (3, 'Role-Playing'), (4, 'Racing'), (5, 'Fighting')],
    'GAME': [
      (10001, 1, 1, 'Chrono Trigger', 'Chrono Trigger', 2, '3;', 8, 1995, 1, '2;', '3;', '', 1, 3, '1;', 1, '', 1, 'Crono and friends travel through time.', 5.0, 1, '1;', ' snes', 0),
      (10002, 1, 2, 'Donkey Kong Country', 'Donkey Kong Country', 2, '1;', 11, 1994, 3, '1;', '5;', '', 1, 5, '1;', 1, '', 1, 'Pre-rendered jungle platforming.', 4.5, 0, '', ' snes', 1),
      (10003, 1, 3, 'F-Zero', 'F-Zero', 1, '4;', 8, 1991, 1, '1;', '1;', '', 1, 2, '1;', 1, '', 1, 'Mode 7 hover racing.', 3.5, 0, '', ' snes', 0),
      (10004, 1, 4, 'Street Fighter II Turbo', 'Street Fighter II Turbo', 2, '5;', 8, 1993, 3, '3;', '4;', '', 1, 2, '', 1, '', 0, 'The faster edition of the fighter.', 4.0, 0, '', ' snes', 0),
      (10005, 1, 5, 'Super Mario World', 'Super Mario World', 2, '1;', 8, 1991, 2, '1;', '1;', '', 1, 5, '1;', 1, '', 1, 'Mario and Yoshi in Dinosaur Land.', 5.0, 1, '', ' snes', 1),
      (10006, 1, 6, 'Super Metroid', 'Super Metroid', 2, '1;2;', 4, 1994, 1, '1;', '2;', '', 1, 3, '1;', 1, '', 1, 'Samus returns to Zebes.', 5.0, 0, '', ' snes', 0),
    ],
    'GAME_VARIANT': [
      (1, 10005, 'Super Mario World (Europe)', '1;', '1;', '', 4, 1992, 2, '', 0, 0, ' pal', 1, 0, 0, 0, 2, 2),
      (2, 10005, 'Super Mario World / Super Mario All-Stars', '1;', '1;', '', 12, 1994, 3, '', 0, 0, ' all-stars', 2, 0, 0, 0, 1, 3),
      (3, 10001, 'Chrono Trigger (Japan)', '2;', '3;', '', 3, 1995, 4, '', 0, 0, ' super famicom', 1, 0, 0, 0, 3, 2),
    ],
    'GAME_GENIE_CODE': [(1, 1, 10005, 'Start with 9 lives', 'D9C3-6FAD', 1), (2, 2, 10002, 'Infinite lives', 'C2C7-3F6D + C2C7-3FAD', 1)],
    'GAME_TIP': [(1, 10005, 'Star World', 'Every Star Road leads to the Star World.<br/><br/><div class="tips-codes-image" #1#></div>', 1)],
    'GAME_CODE': [(1, 10002, 'Music test', 'Hold Down and press B, A, R, R, Y, Down, A, Y on the select screen.', 1)],
    'ACCESSORY_DEVELOPER': [(1, 'Nintendo', 'Nintendo'), (2, 'Capcom', 'Capcom')],
    'ACCESSORY': [
      (10001, 'Capcom Fighter Power Stick', 'Capcom Fighter Power Stick', '2;', 'A six-button arcade stick.', 9, 1993, ' snes', 2, '', 1),
      (10002, 'Super NES Mouse', 'Super NES Mouse', '1;', 'The mouse bundled with Mario Paint.', 8, 1992, ' snes mouse', 1, '', 1),
      (10003, 'Super Scope', 'Super Scope', '1;', 'The bazooka-shaped light gun.', 6, 1992, ' snes light gun', 1, '1;', 1),
    ],
    'ACCESSORY_VARIANT': [(1, 10002, 'Super NES Mouse (Europe)', '1;', 1, 1993, 2)],
    'SYSTEM_DEVELOPER': [(1, 'Nintendo', 'Nintendo')],
    'SYSTEM': [
      (10001, 'Super Famicom', 'Super Famicom', '1;', 'The Japanese original.', 11, 1990, ' super famicom', 2, '', 3),
      (10002, 'Super NES Control Set', 'Super NES Control Set', '1;', 'The console with two controllers.', 8, 1991, ' snes console', 1, '1;', 1),
      (10003, 'Super NES Model 2', 'Super NES Model 2', '1;', 'The smaller SNS-101.', 10, 1997, ' snes jr', 3, '', 1),
    ],
    'SYSTEM_VARIANT': [(1, 10002, 'Super Set', '1;', 6, 1992, 1, 1), (2, 10002, 'Super NES (Europe)', '1;', 4, 1992, 2, 2)],
  },
}
MEDIA = [(1, 'Instruction Manual'), (2, 'Poster')]


def insert(db, table, rows, columns=None):
    if not rows:
        return
    cols = f' ({columns})' if columns else ''
    db.executemany(f'INSERT INTO {table}{cols} VALUES ({",".join("?" * len(rows[0]))})', rows)


def main():
    if os.path.exists(DB):
        os.remove(DB)
    db = sqlite3.connect(DB)
    for system, tables in SYSTEMS.items():
        db.executescript(TABLES.replace('{S}', system))
        for name, rows in COMMON.items():
            insert(db, f'{system}_{name}', rows)
        for name, rows in tables.items():
            insert(db, f'{system}_{name}', rows, G if name == 'GAME' else GV if name == 'GAME_VARIANT' else None)
    db.execute('CREATE TABLE MEDIA (MEDIA_ID INTEGER PRIMARY KEY, TITLE TEXT NOT NULL)')
    insert(db, 'MEDIA', MEDIA)
    db.commit()
    db.execute('VACUUM')
    db.close()


if __name__ == '__main__':
    main()
