package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsentFormsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aDeviceNotListedIsNoTestDeviceAndKeepsTheDefaultGeography() {
        ConsentParams params = new ConsentParams.Builder(context).build();
        assertFalse(params.isTestDevice());
        assertEquals(0, params.getDebugGeography());
    }

    @Test
    public void theServicesAnswersReachTheCallersListeners() {
        List<Object> answers = new ArrayList<>();
        ConsentInformation information = ConsentForms.getConsentInformation(context);
        assertNotNull(information);
        ConsentForms.loadConsentForm(context, answers::add, answers::add);
        assertEquals(1, answers.size());
        assertEquals(b_2.class, answers.get(0).getClass());
    }
}
