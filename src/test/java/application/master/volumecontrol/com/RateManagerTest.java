/*
 * Simulates 25 app opens and records the open counts at which RateManager.needToShowRateUs() is
 * true. That is expected to be 3, 10 and 20 by default, and none once showing is turned off.
 */
package application.master.volumecontrol.com;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest extends AppTestBase {

    private List<Integer> opensThatAsk(RateManager rateManager) {
        List<Integer> asked = new ArrayList<>();
        for (int open = 1; open <= 25; open++) {
            rateManager.increaseOpenedTimes();
            if (rateManager.needToShowRateUs()) {
                asked.add(rateManager.getOpenedTimes());
            }
        }
        return asked;
    }

    @Test
    public void asksOnTheThirdTenthAndTwentiethOpenOnly() {
        assertEquals(Arrays.asList(3, 10, 20), opensThatAsk(new RateManager(app)));
    }

    @Test
    public void neverAsksOnceTurnedOff() {
        RateManager rateManager = new RateManager(app);
        rateManager.setShowRate(false);
        // A second RateManager does the counting, so setShowRate(false) must persist beyond the
        // instance that called it.
        assertEquals(new ArrayList<Integer>(), opensThatAsk(new RateManager(app)));
    }
}
