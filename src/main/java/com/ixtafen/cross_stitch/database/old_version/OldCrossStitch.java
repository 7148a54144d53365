/*
 * Rebuilds one row of the legacy cross-stitch table as plain fields. readEntity reads every column
 * at a fixed distance from the _id column and passes the text columns to three parsers. readChars
 * cuts row-major text into rows of columns characters, and readBooleans does the same with '1'
 * read as true and anything else as false. readInts splits comma-separated numbers. rows and
 * columns are read first because the matrix parsers need them.
 */
package com.ixtafen.cross_stitch.database.old_version;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * A row of the legacy t_cross_stitch table: _id, ROWS, COLUMNS, PIECES, FILLS, ERRORS, ERROR_PIECES,
 * OFFSET_X, OFFSET_Y, REMAIN_NUM, ERROR_NUM, CHAR_POS, PROTECTES, COLORS, COLOR_REMAINS, ORDER_LIST.
 * Matrices are stored row after row as text (a char per cell, '1'/'0' for booleans), int lists as
 * comma-separated text.
 */
public class OldCrossStitch {
    public int rows;
    public int columns;
    public char[][] piecesData;
    public boolean[][] fillsData;
    public boolean[][] errorsData;
    public char[][] errorPiecesData;
    public int offsetX;
    public int offsetY;
    public int remainNum;
    public int errorNum;
    public int charPos;
    public boolean[] protectesData;
    public int[] colorsData;
    public int[] colorRemainsData;
    public ArrayList<Integer> orderList;

    /** Reads the row whose _id column is at offset. */
    public static OldCrossStitch readEntity(Cursor cursor, int offset) {
        // Columns are read by position, not by name, so the query must select them in the order
        // listed on the class, with _id at offset.
        OldCrossStitch entity = new OldCrossStitch();
        entity.rows = cursor.getInt(offset + 1);
        entity.columns = cursor.getInt(offset + 2);
        entity.piecesData = readChars(cursor.getString(offset + 3), entity.rows, entity.columns);
        entity.fillsData = readBooleans(cursor.getString(offset + 4), entity.rows, entity.columns);
        entity.errorsData = readBooleans(cursor.getString(offset + 5), entity.rows, entity.columns);
        entity.errorPiecesData = readChars(cursor.getString(offset + 6), entity.rows, entity.columns);
        entity.offsetX = cursor.getInt(offset + 7);
        entity.offsetY = cursor.getInt(offset + 8);
        entity.remainNum = cursor.getInt(offset + 9);
        entity.errorNum = cursor.getInt(offset + 10);
        entity.charPos = cursor.getInt(offset + 11);
        // Passing columns -1 makes readBooleans use the text length, so the result is a single row
        // and [0] takes it: "101" gives true, false, true, and null gives an empty array.
        entity.protectesData = readBooleans(cursor.getString(offset + 12), 1, -1)[0];
        entity.colorsData = readInts(cursor.getString(offset + 13));
        entity.colorRemainsData = readInts(cursor.getString(offset + 14));
        // A NULL ORDER_LIST leaves orderList null, while empty text gives an empty list, so
        // callers can tell the two apart.
        if (!cursor.isNull(offset + 15)) {
            entity.orderList = new ArrayList<>();
            for (int i : readInts(cursor.getString(offset + 15))) {
                entity.orderList.add(i);
            }
        }
        return entity;
    }

    private static char[][] readChars(String text, int rows, int columns) {
        char[][] result = new char[rows][];
        for (int i = 0; i < rows; i++) {
            // Row i is the slice from i*columns to (i+1)*columns: rows 2, columns 3 and "abcdef"
            // give "abc" and "def". The text must hold at least rows*columns characters.
            result[i] = text.substring(i * columns, (i + 1) * columns).toCharArray();
        }
        return result;
    }

    /** columns -1: one row of the whole text. */
    private static boolean[][] readBooleans(String text, int rows, int columns) {
        if (columns < 0) columns = text == null ? 0 : text.length();
        boolean[][] result = new boolean[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                result[i][j] = text.charAt(i * columns + j) == '1';
            }
        }
        return result;
    }

    private static int[] readInts(String text) {
        // Null or empty text yields an empty array, and each part is trimmed before parsing, so
        // "3, 5" gives 3 and 5.
        if (text == null || text.isEmpty()) return new int[0];
        String[] parts = text.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }
}
