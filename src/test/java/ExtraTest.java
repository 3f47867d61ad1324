import static org.junit.Assert.*;

import org.junit.Test;

/** The extra pages from the main menu: paging wraps, a nolink entry shows its info page. */
public class ExtraTest {

	@Test
	public void pagesThroughTheLinksAndLeaves() {
		Phone.toMainMenu();
		Phone.choose(1);
		Phone.waitFor(() -> DCWall2.state == 6 && ExtraPages.shownPage != null && ExtraPages.shownPage == ExtraPages.pages[0]);
		assertEquals(2, ExtraPages.pageCount);
		// left and right wrap at both ends
		Phone.press(Phone.LEFT);
		// With two pages, left from page 0 wraps to 1. wantedIndex changes at once, while
		// shownPage follows later.
		assertEquals(1, ExtraPages.wantedIndex);
		Phone.press(Phone.RIGHT);
		assertEquals(0, ExtraPages.wantedIndex);
		Phone.press(Phone.LEFT);
		Phone.waitFor(() -> ExtraPages.shownPage == ExtraPages.pages[1]);
		// the second entry has no link: select shows the info page, back returns to the entry
		Phone.press(Phone.SOFT_LEFT);
		Phone.waitFor(() -> ExtraPages.shownPage == ExtraPages.infoPage);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> ExtraPages.shownPage == ExtraPages.pages[1]);
		// back leaves; the visit is saved and the entry moves lower in the main menu
		Phone.press(Phone.SOFT_RIGHT);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 2);
		assertEquals(0, Device.readRecord("g")[53]);

		// the entry is selected where it moved to; an empty link list leaves at once
		Phone.choose(0);
		Phone.waitFor(() -> DCWall2.state == 6 && ExtraPages.shownPage != null);
		// Rebuilding with no links must send the game straight back to the main menu.
		ExtraPages.build(0, 0, 100, 100, new String[0], 34, 5);
		Phone.waitFor(() -> DCWall2.state == 1 && DCWall2.screenIndex == 2);
	}
}
