/*
 * Robolectric tests for the memories screen sorted by month. The screen has a year label, a
 * horizontal strip of month names, and a year picker reached through a popup menu and then a
 * dialog. Tests seed rows across months of this year and last, open the screen from its menu item,
 * and click months, tabs and years, idling after each click. Each month click filters the
 * SortMonthVideoList, SortMonthAudioList or SortMonthImageList singleton for the tab showing. The
 * upload and share checks reuse MemoriesByTypeTest's static helpers.
 */
package app.velsavo.urmomentz.fragment.FragmentMemoriesList.bySortMonth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.velsavo.urmomentz.Home;
import app.velsavo.urmomentz.R;
import app.velsavo.urmomentz.fragment.FragmentMemoriesList.allByList.MemoriesByTypeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The memories screen by month (Homepage's Memories by month): month strip and year picker. */
@RunWith(RobolectricTestRunner.class)
public class MemoriesByMonthTest {
    int year = Calendar.getInstance().get(Calendar.YEAR);
    Activity activity;

    @After
    public void tearDown() {
        Home.close();
    }

    /** Memories of the type in January and March of this year, and March and December of last year. */
    private void fourOf(String type) {
        // This year gets January and March, and last year gets March and December. The strip
        // therefore changes with the chosen year, and the picker has exactly two years to offer.
        Home.row(type, "mar0", (year - 1) + "-03-10 10:00:00.000", 1, true);
        Home.row(type, "jan1", year + "-01-10 10:00:00.000", 1, true);
        Home.row(type, "dec0", (year - 1) + "-12-10 10:00:00.000", 1, true);
        Home.row(type, "mar1", year + "-03-10 10:00:00.000", 1, true);
    }

    private void tab(int id) {
        activity.findViewById(id).performClick();
        Home.idle();
    }

    private List<String> strip() {
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.horizontal_recycler_view);
        List<String> months = new ArrayList<>();
        // Each laid-out child of the strip is read as a TextView holding one month name, in strip
        // order.
        for (int i = 0; i < strip.getChildCount(); i++) {
            months.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return months;
    }

    private TextView month(String name) {
        RecyclerView strip = (RecyclerView) activity.findViewById(R.id.horizontal_recycler_view);
        // If the month is not in the strip, indexOf gives -1, getChildAt(-1) gives null, and the
        // click throws.
        TextView month = (TextView) strip.getChildAt(strip().indexOf(name));
        month.performClick();
        Home.idle();
        return month;
    }

    /** Opens the year picker through the menu and returns the years it offers. */
    private ListView years() {
        activity.findViewById(R.id.menu_sortby_month).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu item's click is delivered by calling the popup's listener directly with the
        // year item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_sortby_year));
        Home.idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_year);
    }

    @Test
    public void monthStripAndYearPickerFilterTheList() {
        Home.signIn("ann@mail.example", "1", false, "");
        fourOf("Video");
        activity = Home.open(R.id.menu_memories_by_month);
        assertEquals(String.valueOf(year), ((TextView) activity.findViewById(R.id.text_year)).getText().toString());
        // The screen opens on the current year, and the strip lists only the months that have
        // memories.
        assertEquals(Arrays.asList("January", "March"), strip());

        TextView march = month("March");
        assertEquals(Arrays.asList("mar1"), Home.names(SortMonthVideoList.getInstance().List));
        // The selected month is marked by its text color.
        assertEquals(activity.getResources().getColor(R.color.select_text_color), march.getCurrentTextColor());
        month("January");
        assertEquals(Arrays.asList("jan1"), Home.names(SortMonthVideoList.getInstance().List));

        ListView years = years();
        assertEquals(2, years.getCount());
        // Index 1 in the picker is last year, so the current year is listed first.
        years.performItemClick(years.getChildAt(1), 1, 1);
        Home.idle();
        assertEquals(String.valueOf(year - 1), ((TextView) activity.findViewById(R.id.text_year)).getText().toString());
        // The strip now shows last year's months, in calendar order.
        assertEquals(Arrays.asList("March", "December"), strip());
        month("March");
        assertEquals(Arrays.asList("mar0"), Home.names(SortMonthVideoList.getInstance().List));
    }

    @Test
    public void audioTabListsTheChosenMonthAndEmptyTabsSayThereAreNone() {
        Home.signIn("ann@mail.example", "1", false, "");
        fourOf("Audio");
        activity = Home.open(R.id.menu_memories_by_month);
        // The video tab is the one showing on open, and it has no video rows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
        tab(R.id.lay_audio);
        month("March");
        ListView list = (ListView) activity.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("mar1", ((TextView) list.getChildAt(0).findViewById(R.id.file_name)).getText().toString());
        // Exactly one row is shown: the March item of this year only.
        assertEquals(1, list.getChildCount());
        tab(R.id.lay_image);
        // The image tab has no rows for this month, so no_data shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void yearPickerDoesNotRepeatYearsAfterARefresh() {
        Home.signIn("ann@mail.example", "1", false, "");
        fourOf("Image");
        activity = Home.open(R.id.menu_memories_by_month);
        tab(R.id.lay_image);
        month("March");
        // For images the filtered list is held in the field named videoList.
        assertEquals(Arrays.asList("mar1"), Home.names(SortMonthImageList.getInstance().videoList));
        SortMonthImageList.getInstance().SortMonthImageRefreshList();
        Home.idle();
        // After a refresh the picker still offers exactly two years, so refreshing must not append
        // the years again.
        assertEquals(2, years().getCount());
    }

    @Test
    public void memoriesOfEarlierYearsOnlyShowTheMonthsOfTheYearInTheLabel() {
        Home.signIn("ann@mail.example", "1", false, "");
        Home.row("Video", "mar0", (year - 1) + "-03-10 10:00:00.000", 1, true);
        Home.row("Audio", "dec0", (year - 1) + "-12-10 10:00:00.000", 1, true);
        activity = Home.open(R.id.menu_memories_by_month);
        // Only the video row is counted here: the audio row's December is not in the video tab's
        // strip.
        assertEquals(Arrays.asList("March"), strip());
        tab(R.id.lay_audio);
        // Switching to the audio tab moves the label to last year, where its only memory is.
        assertEquals(String.valueOf(year - 1), ((TextView) activity.findViewById(R.id.text_year)).getText().toString());
        assertEquals(Arrays.asList("December"), strip());
        month("December");
        assertEquals(Arrays.asList("dec0"), Home.names(SortMonthAudioList.getInstance().videoList));
    }

    @Test
    public void downloadFromTheMonthScreenMarksTheRow() throws Exception {
        // The download is expected to bring back the bytes "pixels" that were stored for jan1.
        Home.signInWithStoredFile("jan1", "pixels");
        Home.row("Image", "jan1", year + "-01-10 10:00:00.000", 6, true);
        activity = Home.open(R.id.menu_memories_by_month);
        tab(R.id.lay_image);
        month("January");

        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        grid.getChildAt(0).findViewById(R.id.download).performClick();
        Home.idle();
        // ImageList holds only the one seeded row, so the query needs no filter.
        Cursor c = Home.database().rawQuery("select isDownload, pathDownload from ImageList", null);
        assertTrue(c.moveToFirst());
        assertEquals("true", c.getString(0));
        assertEquals("pixels", new String(Files.readAllBytes(new File(c.getString(1)).toPath())));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.download).getVisibility());
    }

    @Test
    public void uploadOpensThePickerUnderADecimalCommaLocale() {
        Home.signIn("ann@mail.example", "1", false, "");
        MemoriesByTypeTest.uploadOnEachTabUnderADecimalComma(Home.open(R.id.menu_memories_by_month));
    }

    @Test
    public void shareFromTheMonthScreenCarriesThatMemorysLinkAndThumbnail() {
        Home.signIn("ann@mail.example", "1", false, "");
        fourOf("Video");
        activity = Home.open(R.id.menu_memories_by_month);
        // With January chosen, grid child 0 is jan1, and the share link must name that memory.
        month("January");
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.share).performClick();
        Home.idle();
        assertEquals("/local/thumb.png", MemoriesByTypeTest.sharedLink().optString("$og_image_url"));
        assertEquals("http://localhost:8088/storage/ann@mail.example/jan1", MemoriesByTypeTest.sharedLink().optString("$canonical_identifier"));
    }
}
