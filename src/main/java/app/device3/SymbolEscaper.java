/*
 * Turns each symbol in a string into an underscore-framed letter code and spaces into underscores,
 * and turns codes back. escape and unescape share symbolMap, which maps each symbol to its code.
 * unescape leaves a count in matchLength, read through getMatchLength, so that value always
 * belongs to the most recent unescape call.
 */
package app.device3;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class SymbolEscaper
{
    public static final SymbolEscaper INSTANCE;
    /**
     * Number of distinct codes the last unescape found, or 1 when it found none; each key is one
     * character, so each found code adds 1.
     */
    private static int matchLength;
    private static HashMap symbolMap;
    private static final Regex symbolPattern;

    public final int getMatchLength()
    {
        return matchLength;
    }

    public final String unescape( String str, boolean preserve_spaces )
    {
        Intrinsics.checkNotNullParameter( str, "str" );
        matchLength = 0;
        Iterator iterator = symbolMap.entrySet().iterator();

        while( iterator.hasNext() )
        {
            Map.Entry entry = ( Map.Entry ) iterator.next();
            // contains is case-sensitive while the replace below ignores case, and an entry adds
            // to matchLength once however often its code occurs: "a_PLUS_b_PLUS_c" gives "a+b+c"
            // with matchLength 1.
            if( StringsKt.contains( str, ( CharSequence ) entry.getValue(), false ) )
            {
                matchLength += ( ( String ) entry.getKey() ).length();
                str = StringsKt.replace( str, ( String ) entry.getValue(), ( String ) entry.getKey(), true );
            }
        }

        if( matchLength == 0 )
        {
            matchLength = 1;
        }

        // Underscores left after unescaping become spaces again: "a_PLUS_b_c" gives "a+b c".
        if( preserve_spaces )
        {
            return StringsKt.replace( str, "_", " ", false );
        }
        else
        {
            return str;
        }
    }

    /**
     * Each regex match is looked up in symbolMap; every character the pattern matches has a key,
     * so the checkNotNull holds. A repeated symbol is all replaced at its first match, and later
     * matches find nothing left. Example: "a+b c" becomes "a_PLUS_b_c".
     */
    public final String escape( String str )
    {
        Intrinsics.checkNotNullParameter( str, "str" );
        String escaped_str = str;
        Iterator iterator = symbolPattern.findAll( str, 0 ).iterator();

        while( iterator.hasNext() )
        {
            MatchResult e = ( MatchResult ) iterator.next();
            String e_Value = e.getValue();
            Object replacement = symbolMap.get( e.getValue() );
            Intrinsics.checkNotNull( replacement );
            escaped_str = StringsKt.replace( escaped_str, e_Value, ( String ) replacement, false );
        }

        return StringsKt.replace( escaped_str, " ", "_", false );
    }

    private SymbolEscaper()
    {

    }


    static
    {
        INSTANCE = new SymbolEscaper();
        // The character class lists exactly the keys put into symbolMap below.
        symbolPattern = new Regex( "[!+¡%*&(){}\\[\\]?<>|`\"\\\\/~@^=$€£¢™,#:;']" );
        symbolMap = new HashMap();
        symbolMap.put( "+", "_PLUS_" );
        symbolMap.put( "!", "_EXCL_" );
        symbolMap.put( "¡", "_UEXC_" );
        symbolMap.put( "%", "_PCNT_" );
        symbolMap.put( "*", "_ASTK_" );
        symbolMap.put( "&", "_AMP_" );
        symbolMap.put( "(", "_OPPR_" );
        symbolMap.put( ")", "_CLPR_" );
        symbolMap.put( "{", "_OPBC_" );
        symbolMap.put( "}", "_CLBC_" );
        symbolMap.put( "[", "_OPBR_" );
        symbolMap.put( "]", "_CLBR_" );
        symbolMap.put( "?", "_QSTN_" );
        symbolMap.put( "<", "_SMTH_" );
        symbolMap.put( ">", "_GRTH_" );
        symbolMap.put( "|", "_PIPE_" );
        symbolMap.put( "`", "_BKTK_" );
        symbolMap.put( "\"", "_DBQU_" );
        symbolMap.put( "\\", "_FSLA_" );
        symbolMap.put( "/", "_BSLA_" );
        symbolMap.put( "~", "_TIDE_" );
        symbolMap.put( "@", "_AT_" );
        symbolMap.put( "^", "_CART_" );
        symbolMap.put( "=", "_EQUL_" );
        symbolMap.put( "$", "_DOLR_" );
        symbolMap.put( "€", "_EURO_" );
        symbolMap.put( "£", "_POU_" );
        symbolMap.put( "¢", "_CENT_" );
        symbolMap.put( "™", "_TDMK_" );
        symbolMap.put( ",", "_CMMA_" );
        symbolMap.put( "#", "_HASH_" );
        symbolMap.put( ":", "_COL_" );
        symbolMap.put( ";", "_SCOL_" );
        symbolMap.put( "\'", "_QUOT_" );
    }

}
