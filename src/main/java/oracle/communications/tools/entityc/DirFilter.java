package oracle.communications.tools.entityc;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match a regular expression as a whole, e.g. ".*-entities.xml" made
 * by Main.wildcardToRegex from "*-entities.xml".
 */
public class DirFilter implements FilenameFilter
{
    private Pattern pattern;

    public DirFilter(String regex)
    {
        pattern = Pattern.compile(regex);
    }

    public boolean accept(File dir, String name)
    {
        return pattern.matcher(name).matches();
    }
}
