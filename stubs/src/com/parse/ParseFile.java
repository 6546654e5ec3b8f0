// Stand-in for the Parse SDK's file: save() stores the bytes in the in-process cloud (ParseCloud),
// and getData() reads them back from there.
package com.parse;

public class ParseFile {
    private final String name;
    private final byte[] data;
    private String storedName;

    public ParseFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    public void save() throws ParseException {
        storedName = ParseCloud.putFile(name, data);
    }

    /**
     * Throws before save(); Parse's file gives back its own bytes.
     */
    public byte[] getData() throws ParseException {
        return ParseCloud.getFile(storedName);
    }
}
