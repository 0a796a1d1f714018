/*
 * Checks how the medical record model reads server JSON with Gson. RECORD holds one medication
 * with a dosage, one instruction and two schedule entries. The tests format its days, times and
 * instructions through AppUtils.formatSelection, copy it through a parcelled Bundle, and compare
 * checkups by date. medication() parses RECORD again on each call, so no test sees changes made by
 * another.
 */
package app.bridarix.com.e4e.checkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.bridarix.com.e4e.utils.AppUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedicalRecordTest {
    private static final String RECORD = "{\"medicalRecord\":{\"id\":5,\"createdFrom\":\"mob\","
            + "\"medications\":{\"items\":[{\"id\":3,\"status\":true,\"dosageNumber\":2,"
            + "\"dosageType\":{\"id\":1,\"type\":\"Tablets\"},\"startDate\":\"01-03-2020 00:01\","
            + "\"instructions\":[{\"id\":4,\"name\":\"After meal\"}],\"medicationSchedule\":["
            + "{\"time\":\"08:00:00\",\"sunday\":true,\"tuesday\":true,\"status\":{\"taken\":true}},"
            + "{\"time\":\"14:30:00\",\"sunday\":true,\"tuesday\":true}]}]}}}";

    private Medication medication() {
        MedicalRecord record = new Gson().fromJson(RECORD, MedicalRecordDetails.class).getMedicalRecord();
        return record.getMedications().getItems().get(0);
    }

    @Test
    public void serverMedicationShowsItsDaysTimesAndInstructions() {
        Medication medication = medication();

        // The third argument picks what is formatted: 1 gives the schedule days, 2 the times cut
        // to hours and minutes, 3 the instruction names. Both entries are Sunday and Tuesday, yet
        // each day appears once.
        assertEquals("Sun, Tues", AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 1));
        assertEquals("08:00, 14:30", AppUtils.formatSelection(medication.getMedicationSchedule(), ", ", 2));
        assertEquals("After meal", AppUtils.formatSelection(medication.getInstructions(), "\n", 3));
        // Only the first schedule entry carries a status in the JSON.
        assertTrue(medication.getMedicationSchedule().get(0).getStatus().isTaken());
    }

    @Test
    public void medicationHistorySurvivesBeingParcelledInABundle() {
        ArrayList<Parcelable> history = new ArrayList<>();
        history.add(medication());
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("medication_more", history);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The parcel is rewound to 0 before reading, and readBundle gets a class loader that can
        // find Medication so it can rebuild it.
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        Medication copy = (Medication) read.getParcelableArrayList("medication_more").get(0);
        parcel.recycle();

        // The dosage number, the nested dosage type and the second entry's time all survive the
        // round trip.
        assertEquals("2 Tablets", copy.getDosageNumber() + " " + copy.getDosageType().getType());
        assertEquals("14:30:00", copy.getMedicationSchedule().get(1).getTime());
    }

    @Test
    public void checkupsOrderByDayMonthYearIgnoringTime() {
        Gson gson = new Gson();
        Checkup march = gson.fromJson("{\"checkupDate\":\"02-03-2020 09:00\"}", Checkup.class);
        Checkup february = gson.fromJson("{\"checkupDate\":\"28-02-2020 10:00\"}", Checkup.class);
        Checkup marchLater = gson.fromJson("{\"checkupDate\":\"02-03-2020 18:00\"}", Checkup.class);

        // compare returns 1, -1 or 0; 2 March at 09:00 and at 18:00 compare as equal because only
        // day, month and year count.
        assertEquals(1, march.compare(march, february));
        assertEquals(-1, march.compare(february, march));
        assertEquals(0, march.compare(march, marchLater));
    }
}
