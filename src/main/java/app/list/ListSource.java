/*
 * Base for sources that return a List of items; fromList wraps an existing list in
 * StaticListSource, and createDefault builds ListOptions from DefaultOptions.DEFAULT with the flag
 * set true.
 */
package app.list;

import java.util.List;

import app.builder.OptionsBuilder;
import app.options.ListOptions;

public abstract class ListSource
{
    public abstract List getItems();

    public static ListSource fromList( List list )
    {
        return new StaticListSource( list );
    }

    public static ListOptions createDefault()
    {
        return ( new OptionsBuilder() )
                .configure( DefaultOptions.DEFAULT )
                .setFlag( true )
                .build();
    }
}
