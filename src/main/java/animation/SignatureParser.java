/*
 * Parses text into a nested list: ';' separates values, parentheses open a sub-list and a
 * backslash makes the next character literal. Values come back as trimmed Strings and sub-lists as
 * nested ArrayLists, so "a; (b; c\;d); e" gives ["a", ["b", "c;d"], "e"]. On bad input parse
 * returns null and leaves a position-prefixed message in error. Cursor, input and error live in
 * fields that parse resets, so one instance works on one input at a time.
 */
package animation;

import java.util.ArrayList;

public final class SignatureParser {
    public String input = "";
    public int pos = 0;
    public String error = "";
    public StringBuilder token = new StringBuilder();

    public static String join(char... a) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < a.length; i++) {
            if (i > 0)
                result.append(", ");
            result.append(a[i]);
        }
        return result.toString();
    }

    public final void advance() { pos++; }

    /**
     * Skips spaces first, then consumes one character only if it equals one of arg.
     */
    public final boolean accept(char... arg) {
        while (peek() == ' ')
            advance();

        for (char c : arg)
            if (peek() == c) {
                advance();
                return true;
            }
        return false;
    }

    public final char peek() {
        return atEnd() ? '\uffff' : input.charAt(pos);
    }

    public final boolean matchesAny(char... chars) {
        char nextChar = peek();
        for (char c : chars) {
            if (nextChar == c)
                return true;
        }
        return false;
    }

    public final boolean atEnd() {
        return pos >= input.length();
    }

    /**
     * Resets cursor and error so one instance can be reused across calls.
     */
    public final ArrayList<Object> parse(String input) {
        ArrayList<Object> result = new ArrayList<Object>();

        pos = 0;
        this.input = input;
        error = "";
        if (!parseList(result)) {
            return null;
        }

        if (atEnd()) {
            return result;
        }
        // Reached when parseList stops at an unmatched ')': "a)b" leaves ")b" and sets "At pos 1.
        // Unexpected tail: )b".
        setError("Unexpected tail: " + input.substring(pos));
        return null;
    }// parse

    // list: any*
    public final boolean parseList(ArrayList<Object> out) {
        while(true) {
            if (atEnd()) break;

            // Skip spaces
            while(!atEnd() && peek() == ' ')
                advance();

            char c = peek();

            // any --------------------------------------------
            if (matchesAny('(')) { // maybe sub-list
                if (accept('(')) { // definitely sub-list
                    ArrayList<Object> subList = new ArrayList<>();
                    if (!parseList(subList)) {
                        return false;
                    }
                    out.add(subList);
                    // For "(a" the sub-list parses but no ')' follows, and the error makes the
                    // check below return false.
                    if (!accept(')')) {
                        setError("Expecting: " + join(')'));
                    }
                }
            }
            else {
                // Leading spaces
                while(!atEnd() && peek() == ' ')
                    advance();

                c = peek();
                if (c == '(')
                    continue;  // possibly a sub-list, so parse first

                token.setLength(0);
                boolean escaped = false;
                while (true) {
                    if (atEnd()) break;

                    c = peek();

                    // Escaped character - always accepted
                    if (escaped) {
                        escaped = false;
                        token.append(c);
                        advance();
                        continue;
                    }
                    if (matchesAny('\\')) {  // escape character
                        escaped = true;
                        advance();
                        continue;
                    }

                    if (matchesAny(';', ')')) {
                        break;
                    }

                    // An unescaped '(' inside a value such as "a(b" is rejected, while "a\(b"
                    // yields "a(b".
                    if (matchesAny('(')) {
                        setError("Not expecting (");
                        return false;
                    }

                    // Not escaped
                    token.append(c);
                    advance();
                }// while

                // Trimming drops spaces around a value; a value between two adjacent ';' comes out
                // as "".
                out.add(token.toString().trim());
                token.setLength(0);
            }

            if (error.length() > 0) {
                return false;
            }

            if (accept(';')) {
                // A trailing ';' yields a final empty value, so "a;" gives ["a", ""].
                if (atEnd()) {
                    out.add("");  // add hanging empty value on end of list
                }
                continue;
            }
            // After a value only ';', ')' or the end may follow, so "(a)x" fails here.
            if (!matchesAny(')', '\uffff')) {
                setError("Expecting one of: " + join(')', '\uffff'));
            }
            break;
        }

        return error.length() == 0;
    }// parseList

    public final void setError(String text) {
        error = "At pos " + pos + ". " + text;
    }

    @Override
    public final String toString() {
        // Shows the unread input ahead of the error message.
        return atEnd() ? error : input.substring(pos) + " " + error;
    }
}
