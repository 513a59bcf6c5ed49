package com.pb.spectrum.ie.components.nlp.common.configuration;

/**
 * Knuth-Morris-Pratt string search
 */
public class KMP
{
    /**
     * @return the index of the first occurrence of pattern in text, or -1
     */
    public static int findIndex(String text, String pattern)
    {
        // failure[i]: length of the longest proper prefix of pattern[0..i] that is also its suffix
        int[] failure = new int[pattern.length()];
        for (int i = 1, k = 0; i < pattern.length(); i++)
        {
            while (k > 0 && pattern.charAt(i) != pattern.charAt(k))
            {
                k = failure[k - 1];
            }
            if (pattern.charAt(i) == pattern.charAt(k))
            {
                k++;
            }
            failure[i] = k;
        }
        for (int i = 0, k = 0; i < text.length(); i++)
        {
            while (k > 0 && text.charAt(i) != pattern.charAt(k))
            {
                k = failure[k - 1];
            }
            if (text.charAt(i) == pattern.charAt(k))
            {
                k++;
            }
            if (k == pattern.length())
            {
                return i - k + 1;
            }
        }
        return -1;
    }
}
