/*
 * Renders the settings list by choosing a layout and holder for each entry from its runtime class,
 * and forwards row taps to a SettingsAdapterListener. getItemViewType maps each entry to one of
 * four type codes, onCreateViewHolder inflates the matching layout, and onBindViewHolder lets the
 * holder fill in text and checked state from the entry. Each holder keeps the entry it last bound,
 * so its click handler reports the current entry after recycling. The theme row instead builds one
 * view per theme once, in its constructor.
 */
package application.master.volumecontrol.com.settings;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import application.master.volumecontrol.com.R;
import application.master.volumecontrol.com.ThemeHelper;
import application.master.volumecontrol.com.data.VolumePrefs;
import application.master.volumecontrol.com.views.ThemItemView;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>
{
    /**
     * These type codes are returned by getItemViewType and matched in onCreateViewHolder, so they
     * must stay distinct.
     */
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_CHECKBOX_ITEM = 1;
    private static final int ITEM_TYPE_CLICKBLE_ITEM = 2;
    private static final int ITEM_TYPE_THEME_ITEM = 3;

    /**
     * Held by reference, so state changes the activity makes to entries appear after
     * notifyDataSetChanged.
     */
    private final List<SettingsListItemBase> settingsItems;
    private final SettingsAdapterListener settingsAdapterListener;

    public SettingsAdapter( List<SettingsListItemBase> settingsItems, SettingsAdapterListener settingsAdapterListener )
    {
        this.settingsItems = settingsItems;
        this.settingsAdapterListener = settingsAdapterListener;
    }

    @Override
    public void onBindViewHolder( SettingsViewHolder holder, int position )
    {
        holder.bindItem( settingsItems.get( position ), settingsAdapterListener );
    }

    @Override
    public SettingsViewHolder onCreateViewHolder( ViewGroup parent, int viewType )
    {
        if( viewType == ITEM_TYPE_HEADER )
        {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.settings_list_header, parent, false );
            return new HeaderViewHolder( view );
        } else if( viewType == ITEM_TYPE_CHECKBOX_ITEM )
        {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.settings_list_item, parent, false );
            return new CheckBoxViewHolder( view );
        }else if( viewType == ITEM_TYPE_CLICKBLE_ITEM )
        {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.settings_list_item, parent, false );
            return new ClickbleViewHolder( view );
        }else if( viewType == ITEM_TYPE_THEME_ITEM )
        {
            View view = LayoutInflater.from( parent.getContext() ).inflate( R.layout.settings_list_theme_item, parent, false );
            return new ThemeViewHolder( view, settingsAdapterListener );
        }

        return null;
    }

    @Override
    public int getItemViewType( int position )
    {
        // Any entry that matches none of these three classes, such as a SettingsListHeader, gets
        // the header type, and HeaderViewHolder then casts it to SettingsListHeader.
        if( settingsItems.get( position ) instanceof SettingsListCheckBoxItem )
        {
            return ITEM_TYPE_CHECKBOX_ITEM;
        } else if( settingsItems.get( position ) instanceof SettingsListClickbleItem )
        {
            return ITEM_TYPE_CLICKBLE_ITEM;
        } else if( settingsItems.get( position ) instanceof SettingsListTheme )
        {
            return ITEM_TYPE_THEME_ITEM;
        }

        return ITEM_TYPE_HEADER;
    }

    @Override
    public int getItemCount() { return settingsItems.size(); }

    static class SettingsViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * The last bound entry. Click listeners read this field at tap time, so a recycled holder
         * reports whichever entry it now shows.
         */
        SettingsListItemBase item;

        public SettingsViewHolder( View itemView )
        {
            super( itemView );
        }

        public void bindItem( SettingsListItemBase item, SettingsAdapterListener settingsAdapterListener )
        {
            this.item = item;
        }
    }

    static class HeaderViewHolder extends SettingsViewHolder
    {
        private final TextView textViewHeader;

        public HeaderViewHolder( View itemView )
        {
            super( itemView );

            textViewHeader = itemView.findViewById( R.id.textViewHeader );
        }

        @Override
        public void bindItem( SettingsListItemBase item, SettingsAdapterListener settingsAdapterListener )
        {
            super.bindItem( item, settingsAdapterListener );

            textViewHeader.setText( ((SettingsListHeader) item).getHeader() );
        }
    }

    static class CheckBoxViewHolder extends SettingsViewHolder
    {
        private final TextView textViewText;
        private final View linearLayoutItem;
        private final AppCompatCheckBox checkBoxSetting;

        public CheckBoxViewHolder( View itemView )
        {
            super( itemView );

            textViewText = itemView.findViewById( R.id.textViewText );
            linearLayoutItem = itemView.findViewById( R.id.linearLayoutItem );
            checkBoxSetting = itemView.findViewById( R.id.checkBoxSetting );

            // Colours are applied once, when the holder is created, not on every bind.
            ThemeHelper.setAppCompatCompoundButtonColors( checkBoxSetting, checkBoxSetting.getContext() );
        }

        @Override
        public void bindItem( SettingsListItemBase item, final SettingsAdapterListener settingsAdapterListener )
        {
            super.bindItem( item, settingsAdapterListener );

            final SettingsListCheckBoxItem checkBoxItem = (SettingsListCheckBoxItem) item;
            textViewText.setText( checkBoxItem.getText() );
            checkBoxSetting.setChecked( checkBoxItem.isChecked() );
            // The whole row takes the tap. The activity's listener flips the entry and calls
            // notifyDataSetChanged, and that rebind is what updates the checkbox.
            linearLayoutItem.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    settingsAdapterListener.onCheckBoxItemClicked( CheckBoxViewHolder.this.item );
                }
            } );
        }
    }

    static class ClickbleViewHolder extends SettingsViewHolder
    {
        private final TextView textViewText;
        private final View linearLayoutItem;
        private final CheckBox checkBoxSetting;

        public ClickbleViewHolder( View itemView )
        {
            super( itemView );

            textViewText = itemView.findViewById( R.id.textViewText );
            linearLayoutItem = itemView.findViewById( R.id.linearLayoutItem );
            checkBoxSetting = itemView.findViewById( R.id.checkBoxSetting );
        }

        @Override
        public void bindItem( SettingsListItemBase item, final SettingsAdapterListener settingsAdapterListener )
        {
            super.bindItem( item, settingsAdapterListener );

            final SettingsListClickbleItem clickbleItem = (SettingsListClickbleItem) item;
            textViewText.setText( clickbleItem.getText() );
            // Clickable rows reuse the checkbox layout. INVISIBLE hides the box but keeps its
            // space, so the text lines up with checkbox rows.
            checkBoxSetting.setVisibility( View.INVISIBLE );
            linearLayoutItem.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    settingsAdapterListener.onClickbleItemClicked( ClickbleViewHolder.this.item );
                }
            } );
        }
    }

    static class ThemeViewHolder extends SettingsViewHolder
    {
        List<ThemItemView> themeItemViews = new ArrayList<>();
        public ThemeViewHolder( View itemView, final SettingsAdapterListener listener )
        {
            super( itemView );

            LinearLayout linearLayoutThemes = itemView.findViewById( R.id.layoutThemes );
            int pos = 0;
            // Creates one ThemItemView per theme in the order getThemes returns, and pos tracks
            // each view's index in themeItemViews.
            for( final ThemeHelper.AppTheme theme : ThemeHelper.instance( itemView.getContext() ).getThemes() )
            {
                final ThemItemView themItemView = new ThemItemView( itemView.getContext() );
                linearLayoutThemes.addView( themItemView );
                themeItemViews.add( themItemView );

                // Read after addView, because LinearLayout gives a child LinearLayout.LayoutParams
                // when it is added, which lets the cast and setMargins work.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) themItemView.getLayoutParams();
                lp.setMargins( 0,0,itemView.getContext().getResources().getDimensionPixelSize( R.dimen.settings_theme_rigm_maring ),0 );

                themItemView.setAppTheme( theme );
                // A final copy of pos is captured because the loop variable keeps changing.
                final int finalPos = pos;
                themItemView.setOnClickListener( new View.OnClickListener()
                {
                    @Override
                    public void onClick( View v )
                    {
                        listener.onThemeSelected( theme );
                        setSelected(finalPos);
                    }
                } );

                // Marks the view whose name equals the saved theme, and if none matches, no theme
                // starts selected.
                if( theme.getThemeName().equals( new VolumePrefs( itemView.getContext() ).getAppTheme() ) )
                {
                    setSelected(pos);
                }
                ++pos;
            }
        }

        /**
         * Selects the view at pos and clears every other view, and a pos outside the list clears
         * them all.
         */
        private void setSelected( int pos )
        {
            for( int i=0; i<themeItemViews.size(); ++i )
            {
                themeItemViews.get( i ).setSelected( pos == i );
            }
        }

        /**
         * Nothing theme-specific is bound here, because selection is set in the constructor and
         * changed by taps.
         */
        @Override
        public void bindItem( SettingsListItemBase item, SettingsAdapterListener settingsAdapterListener )
        {
            super.bindItem( item, settingsAdapterListener );
        }
    }

    public interface SettingsAdapterListener
    {
        void onThemeSelected( ThemeHelper.AppTheme theme );

        void onCheckBoxItemClicked( SettingsListItemBase item );

        void onClickbleItemClicked( SettingsListItemBase item );
    }
}
