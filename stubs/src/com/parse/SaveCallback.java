// Stand-in for the Parse SDK's save callback: told when a background save ends, with null or the error.
package com.parse;

public abstract class SaveCallback {
    public abstract void done(ParseException e);
}
