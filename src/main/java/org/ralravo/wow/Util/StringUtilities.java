package org.ralravo.wow.Util;

public class StringUtilities {
	
	/**
	 * verifies that a string has text
     * @param parameter string to verify
     * @return false if non-null and not empty, otherwise true
	 */
    @SuppressWarnings("null")
	public static boolean isBlank(String parameter) {
        // Whitespace-only strings count as blank, as does null.
        return ( (parameter ==null) || (parameter.trim().length() == 0) );       
    }
    
    /**
     * strips control characters.
     * @param s String to be stripped of control characters
     * @return altered string stripped of control characters
     */
    public static String stripControlCharacters(String s) {
        if (s != null) {
            StringBuilder buffer = new StringBuilder(s.length());
            char[] charArray = s.toCharArray();
            
            for (char c : charArray) {
                // Character.isISOControl covers U+0000 to U+001F and U+007F to U+009F, so tabs and
                // newlines are removed too.
                if (!Character.isISOControl(c)) {
                    buffer.append(c);
                }
            }
            return buffer.toString();
        }
        
        return null;
    }  
    
	/**
	* removes contiguous spaces within a string and leaves spaces in all other cases
	* @param s string to be stripped of contiguous spaces
	* @return altered string stripped of contiguous spaces
	*/
	public static String stripContiguousSpaces(String s) {
	     if (s != null) {
	        StringBuilder buffer = new StringBuilder(s.length());
	        char[] charArray = s.toCharArray();
	        boolean inSpaceMode = false;
	        
	        // Only the space character is collapsed; runs of tabs or other whitespace are kept. A
	        // run of spaces becomes one, for example "a   b" becomes "a b".
	        for (char c : charArray) {
	           if (c == ' ') {
	              if (!inSpaceMode) {
	            	  buffer.append(c);
	                 	inSpaceMode = true;
	              }				  
	           } else {
	              buffer.append(c);
	              inSpaceMode = false;
	           }
			}
			return buffer.toString();
		  }
	     
	     return null;
	}      
    
    /**
     * Returns a string surrounded by quotes.
     * @param s String to be quoted
     * @return &quot;s&quot;
     */
    public static String makeQuotedString(String s){
        if (s == null){
            return null;
        }
        else if (s.indexOf("\"") != 0){
            return "\"" + s + "\"";
        } else{
            return s;
        }
    }

    public static String stripHyphens(String string) {
        // The backslash escapes the hyphen for the regular expression; a null string throws.
        return string.replaceAll("\\-", "");
    }

    /**
     * Strips the specified trailing substrings, if present, from the string.
     * <p>
     * The endings are checked in array order. The string is trimmed after each
     * removal, and the check is repeated until none of the endings matches.
     *
     * @param s the String.
     * @param badEndings substrings which should be stripped from the String if present
     * (if endsWith() ).
     */
    public static String stripTrailingStrings( String s, String[] badEndings ) {

        // Null case?
        if( s == null || s.length( ) == 0 || badEndings == null || badEndings.length == 0 )
            return s;

        // Trim
        s = s.trim( );
        boolean changes = false;

        // Repeats until a full pass strips nothing, so stacked endings are all removed; for
        // example "a;, ;" with endings ";" and "," becomes "a".
        do {

            // Assume no changes
            changes = false;

            // Loop over endings
            for( String badEnding : badEndings ) {

                // We got one to strip?
                if( s.endsWith( badEnding ) ) {

                    // Yup -- strip it
                    s = s.substring( 0, s.length( ) - badEnding.length( ) ).trim( );

                    // Set flag
                    changes = true;
                }
            }

        } while( changes && s.length( ) > 0 );

        // Return back
        return s;
    }

    /**
     * Needs at least 2 characters, so a lone quote is not treated as quoted; a null string throws.
     */
    public static boolean isQuotedString(String s) {
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"");
    }
}
