package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AEPS backend: a small HTTP server on this machine. It keeps agents (user id,
 * password, registered device) and customers' balances, and answers POST /AEPS/ChangeDevice,
 * /AEPS/BalanceEnquiry and /AEPS/CashWithdrawal from that state with a JSON array of one object
 * (StatusCode "001" success or "009" failure, Message, RRN, CustNo, bankmessage, Stan_no, and
 * Balance_Details or Amount). Start it with main [port] and point the app at it with the system
 * property aeps.baseUrl=http://127.0.0.1:PORT/AEPS/.
 */
public class AepsBackend extends JsonServer {

    private static class Agent {
        final String password;
        String deviceSerialNo, deviceModelNo;

        Agent(String password, String deviceSerialNo) {
            this.password = password;
            this.deviceSerialNo = deviceSerialNo;
        }
    }

    private final Map<String, Agent> agents = new HashMap<>();
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private long stan = 100000;

    /** @param deviceSerialNo the agent's registered device, or null for none */
    public synchronized AepsBackend addAgent(String userId, String password, String deviceSerialNo) {
        agents.put(userId, new Agent(password, deviceSerialNo));
        return this;
    }

    public synchronized AepsBackend addCustomer(String custNo, String balance) {
        balances.put(custNo, new BigDecimal(balance));
        return this;
    }

    public synchronized String getDeviceSerialNo(String userId) {
        return agents.get(userId).deviceSerialNo;
    }

    public synchronized BigDecimal getBalance(String custNo) {
        return balances.get(custNo);
    }

    public AepsBackend() {
        super("/AEPS/");
    }

    @Override
    synchronized JsonElement answer(String call, JsonObject request) {
        JsonObject answer = answerObject(call, request);
        if (answer == null)
            return null;
        JsonArray array = new JsonArray();
        array.add(answer);
        return array;
    }

    private JsonObject answerObject(String call, JsonObject request) {
        String custNo = text(request, "CustNo");
        Agent agent = agents.get(text(request, "UserId"));
        if (agent == null || !agent.password.equals(text(request, "Password")))
            return result("009", "Invalid agent credentials", custNo);
        switch (call) {
            case "ChangeDevice": {
                String serial = text(request, "DeviceSerialNo"), model = text(request, "DeviceModelNo");
                if (serial.isEmpty() || model.isEmpty())
                    return result("009", "Device serial and model are required", custNo);
                agent.deviceSerialNo = serial;
                agent.deviceModelNo = model;
                return result("001", "Device changed", custNo);
            }
            case "BalanceEnquiry":
            case "CashWithdrawal": {
                if (agent.deviceSerialNo == null)
                    return result("009", "No device registered", custNo);
                BigDecimal balance = balances.get(custNo);
                if (balance == null)
                    return result("009", "Customer not found", custNo);
                if (call.equals("BalanceEnquiry")) {
                    JsonObject ok = result("001", "Balance enquiry successful", custNo);
                    ok.addProperty("Balance_Details", balance.toPlainString());
                    return ok;
                }
                BigDecimal amount;
                try {
                    amount = new BigDecimal(text(request, "Amount"));
                } catch (NumberFormatException e) {
                    return result("009", "Invalid amount", custNo);
                }
                if (amount.signum() <= 0)
                    return result("009", "Invalid amount", custNo);
                if (amount.compareTo(balance) > 0)
                    return result("009", "Insufficient balance", custNo);
                balances.put(custNo, balance.subtract(amount));
                JsonObject ok = result("001", "Withdrawal successful", custNo);
                ok.addProperty("Amount", amount.toPlainString());
                return ok;
            }
            default:
                return null;
        }
    }

    private JsonObject result(String code, String message, String custNo) {
        JsonObject o = new JsonObject();
        stan++;
        o.addProperty("Message", message);
        o.addProperty("StatusCode", code);
        o.addProperty("RRN", "6" + stan);
        o.addProperty("CustNo", custNo);
        o.addProperty("bankmessage", code.equals("001") ? "Approved" : message);
        o.addProperty("Stan_no", String.valueOf(stan));
        return o;
    }


    /** Runs the stand-in with one agent (AG1, password secret, device MFS100-0001) and one customer. */
    public static void main(String[] args) throws IOException {
        AepsBackend backend = new AepsBackend()
                .addAgent("AG1", "secret", "MFS100-0001")
                .addCustomer("999999990019", "1000.00");
        System.out.println("AEPS backend stand-in at " + backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090));
    }
}
