package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for a fingerprint device's RD service app. It answers the INFO intent
 * (in.gov.uidai.rdservice.fp.INFO, addressed to the make's package) with the DEVICE_INFO document
 * of the device it plays: the make's provider id (dpId) and model, and the serial number of the
 * device plugged in, or an empty serial when none is. Mantra, Morpho and SecuGen indent their
 * document; Tatvik and Startek write it on one line.
 */
public class RdServiceActivity extends Activity {

    /** The serial number of the plugged-in device; null when none is plugged in. */
    public static String pluggedSerial;

    private static final String[][] MAKES = {
            // package, dpId, model, indented
            {"com.mantra.rdservice", "MANTRA.MSIPL", "MFS100", "true"},
            {"com.scl.rdservice", "Morpho.SmartChip", "MSO1300E3", "true"},
            {"com.secugen.rdservice", "SecuGen.SGI", "HU20", "true"},
            {"com.tatvik.bio.tmf20", "TATVIK.TATVIK", "TMF20", "false"},
            {"com.acpl.registersdk", "STARTEK.ACPL", "FM220U", "false"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        for (String[] make : MAKES) {
            if (make[0].equals(intent.getPackage()) && "in.gov.uidai.rdservice.fp.INFO".equals(intent.getAction())) {
                String nl = Boolean.parseBoolean(make[3]) ? "\n" : "", indent = nl.isEmpty() ? "" : "  ";
                String serial = pluggedSerial == null ? "" : pluggedSerial;
                String xml = "<DeviceInfo dpId=\"" + make[1] + "\" rdsId=\"" + make[1] + ".001\" rdsVer=\"1.0.0\" mi=\""
                        + make[2] + "\" mc=\"\" dc=\"" + serial + "\">" + nl
                        + indent + "<additional_info>" + nl
                        + indent + indent + "<Param name=\"srno\" value=\"" + serial + "\"/>" + nl
                        + indent + indent + "<Param name=\"sysid\" value=\"" + make[2] + "-SYS\"/>" + nl
                        + indent + "</additional_info>" + nl
                        + "</DeviceInfo>";
                setResult(RESULT_OK, new Intent()
                        .putExtra("DEVICE_INFO", xml)
                        .putExtra("RD_SERVICE_INFO", "<RDService status=\"" + (serial.isEmpty() ? "NOTREADY" : "READY")
                                + "\" info=\"" + make[2] + "\"/>"));
            }
        }
        finish();
    }
}
