// Stand-in for Parse's SaveCallback: told when a save finished, with its error or null (Java, so callers may take the error as nullable or not, as with the real one).
package com.parse;

public interface SaveCallback {
    void done(ParseException e);
}
