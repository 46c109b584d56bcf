/*
 * Acts as the payment SDK's card-terminal controller by answering the terminal's packets: the
 * constructor wires a transport whose bytes feed Protocol, and registers a listener per packet
 * type it handles, each replying through protocol.send. Connecting reads the terminal's serial and
 * firmware, pushes any queued configuration or firmware files chunk by chunk and restarts the
 * terminal before the connection is reported. A payment runs Initialization 12, StartProcess 41,
 * GoOnline 46 and CompleteTransaction 47, or the swiped route through 52, with an optional
 * signature check at 54. Fields such as card, goOnline, authorisedPayment, offline and swiped
 * carry one payment between these asynchronous steps.
 */
package de.evlabex.accept.extension.thyron;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import de.evlabex.accept.extension.thyron.emv.ThyronEMVUtils;
import de.evlabex.accept.extension.thyron.fields.PagedTagListField;
import de.evlabex.accept.extension.thyron.packet.EPOS_CompleteTransaction_47;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetCashbackAmount_50;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetSwipedTransactionData_53;
import de.evlabex.accept.extension.thyron.packet.EPOS_GoOnline_Sup_46;
import de.evlabex.accept.extension.thyron.packet.EPOS_ProcessSwipedCard_52;
import de.evlabex.accept.extension.thyron.packet.EPOS_SignatureVerified_54;
import de.evlabex.accept.extension.thyron.packet.EPOS_SignatureVerified_Sup_54;
import de.evlabex.accept.extension.thyron.packet.EPOS_TerminateTransaction_48;
import de.evlabex.accept.extension.thyron.packet.Thyron_CompleteTransaction_47;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetTransactionAppData_42;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetSwipedTransactionData_53;
import de.evlabex.accept.extension.thyron.packet.Thyron_GoOnline_Sup_46;
import de.evlabex.accept.extension.thyron.packet.Thyron_ProcessSwipedCard_52;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_SignatureVerified_Sup_54;
import de.evlabex.accept.extension.thyron.packet.Thyron_TerminateTransaction_48;
import de.evlabex.accept.sdk.RequestNotStartedException;
import de.evlabex.accept.sdk.cnp.observer.ProcessResult;
import de.evlabex.accept.sdk.model.POSEntryMode;
import de.evlabex.accept.sdk.model.Payment;
import de.evlabex.accept.sdk.swiper.CNPCard;
import de.evlabex.accept.sdk.swiper.Card;
import de.evlabex.accept.sdk.util.emv.BERTLV;
import de.evlabex.accept.sdk.util.emv.EMVTags;
import de.evlabex.accept.sdk.util.emv.EMVUtil;
import de.evlabex.accept.sdk.util.emv.EmvTag;
import de.evlabex.accept.sdk.util.emv.EmvUtils;
import de.evlabex.accept.extension.thyron.hardware.DeviceHwState;
import de.evlabex.accept.extension.thyron.hardware.TransportLayer;
import de.evlabex.accept.extension.thyron.hardware.TransportStateListener;
import de.evlabex.accept.extension.thyron.hardware.bt.Bluetooth;
import de.evlabex.accept.extension.thyron.hardware.usb.UsbServiced;
import de.evlabex.accept.extension.thyron.packet.EPOS_FileContent_62;
import de.evlabex.accept.extension.thyron.packet.EPOS_FileDownload_62;
import de.evlabex.accept.extension.thyron.packet.EPOS_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.EPOS_GoOnline_46;
import de.evlabex.accept.extension.thyron.packet.EPOS_Initialization_12;
import de.evlabex.accept.extension.thyron.packet.EPOS_Restart_14;
import de.evlabex.accept.extension.thyron.packet.EPOS_StartProcess_41;
import de.evlabex.accept.extension.thyron.packet.EPOS_StatusReport_49;
import de.evlabex.accept.extension.thyron.packet.Thyron_FileDownload_62;
import de.evlabex.accept.extension.thyron.packet.Thyron_GetInformation_15;
import de.evlabex.accept.extension.thyron.packet.Thyron_Initialization_12;
import de.evlabex.accept.extension.thyron.packet.Thyron_StatusReport_49;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.backend.AcceptTerminalConfiguration;
import de.evlabex.accept.sdk.cnp.CNPController;
import de.evlabex.accept.sdk.cnp.CNPDevice;
import de.evlabex.accept.sdk.cnp.CardEntryType;
import de.evlabex.accept.sdk.cnp.PreAuthResultCodeType;
import de.evlabex.accept.sdk.cnp.PreAuthorisationResult;
import de.evlabex.accept.sdk.cnp.observer.AdapterEvent;
import de.evlabex.accept.sdk.cnp.observer.ProcessState;
import de.evlabex.accept.sdk.cnp.observer.TerminalEvent;
import de.evlabex.accept.sdk.extensions.Device;
import de.evlabex.accept.sdk.model.TerminalInfo;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Spire terminal as the SDK's card terminal: it joins a transport (Bluetooth or USB), the
 * link protocol and the terminal's preferences. Connecting runs StandBy 13 and GetInformation 15,
 * pushes the stored configuration files when the terminal needs them and a downloaded firmware
 * (FileDownload 62 and its chunks, then Restart 14), and tells the listener. Create it on a thread
 * with a Looper.
 */
public class ThyronController extends CNPController<CNPDevice<?>> implements TransportStateListener, Device {

    private static final String TAG = "ThyronController";

    private final Context context;
    private final boolean isUsb;
    /**
     * Either the shared UsbServiced instance or a new Bluetooth link, chosen once by isUsb;
     * getBoundDevices casts it back to UsbServiced only when isUsb is set.
     */
    private final TransportLayer transport;
    /**
     * Writes through transport.writeBytes and is the transport's data reader, so every packet in
     * either direction passes through it.
     */
    private final Protocol protocol;
    /**
     * Filled by onInformation with the serial number and firmware; startTransaction sends that
     * serial in Initialization 12.
     */
    private final ThyronTerminal terminal = new ThyronTerminal();
    /**
     * Set only through connectAndConfigure and may be null, so every call on it is guarded.
     */
    private ConfigureListener configureListener;
    /**
     * The queue of file names being pushed and the position in it; pushFile, onFileDownload and
     * the FileContent listener all read filesToPush[fileIndex] as the current file.
     */
    private String[] filesToPush;
    private int fileIndex;
    /**
     * The current file's data, created by pushFile and sent chunk by chunk: fillData before each
     * send, createNextChunk to advance.
     */
    private EPOS_FileContent_62 fileContent;
    private AcceptTerminalConfiguration terminalConfig;
    /**
     * cancelling lasts until one status report is aborted, cancelled until the next
     * startTransaction (it picks CANCELLED over TERMINATED), and signing marks a 47 whose answer
     * waits for onSignatureCaptured.
     */
    private boolean cancelling, cancelled, signing;
    /**
     * The terminal's GoOnline 46, kept until its supplement arrives, because authorise reads the
     * application ID, key serial number and PIN from it.
     */
    private Thyron_GoOnline_46 goOnline;
    /**
     * The running payment's card, built anew by authorise or authoriseSwiped; readCardTags,
     * certify and the offline post use it.
     */
    private CNPCard card;
    /**
     * Set by the preauthorisation callback, null when that callback brings no answer; complete,
     * certify and the signature reversal read it.
     */
    private Payment authorisedPayment;
    /**
     * Set by each chip-card preauthorisation result: true when the backend couldn't be reached,
     * which makes complete record the payment offline and skip the signature.
     */
    private boolean offline;
    /**
     * Chooses in setPreauthorizationResult whether the answer goes out as ProcessSwipedCard 52 or
     * GoOnline 46.
     */
    private boolean swiped;

    /**
     * @param usbMode with isUsb, whether the USB link stays bound between connections (unused by
     *                the Bluetooth link)
     */
    public ThyronController(Context context, boolean isUsb, boolean usbMode) {
        super(context);
        this.context = context;
        this.isUsb = isUsb;
        // The link is picked once; the transport hands incoming bytes to protocol and protocol
        // writes through it, while this controller hears the link's state changes in
        // onStateChanged.
        transport = isUsb ? UsbServiced.getInstance(context) : new Bluetooth(context);
        protocol = new Protocol(transport::writeBytes);
        transport.setDataReader(protocol);
        transport.registerListener(this);

        // StandBy 13 is followed by GetInformation 15 only while sendGetInfo15AfterStandBy13 is
        // set, which onStateChanged does on every CONNECTED.
        protocol.registerListener(PacketType.Thyron_StandBy, packet -> {
            if (protocol.sendGetInfo15AfterStandBy13)
                protocol.send(new EPOS_GetInformation_15());
        });
        // When the GetInformation 15 exchange reports failure, the configuration fails and the
        // configure listener hears it.
        protocol.registerListener(PacketType.EPOS_GetInformation, packet -> {
            if (!packet.isSuccess())
                configureError("The terminal does not answer");
        });
        protocol.registerListener(PacketType.Thyron_GetInformation, (Thyron_GetInformation_15 packet) -> onInformation(packet));
        protocol.registerListener(PacketType.Thyron_FileDownload, (Thyron_FileDownload_62 packet) -> onFileDownload(packet));
        // A successful FileContent step sends the next chunk while createNextChunk finds one, and
        // sends nothing more once it finds none; a failure stops the push and leaves the rest of
        // filesToPush unsent.
        protocol.registerListener(PacketType.EPOS_FleContent, packet -> {
            if (!packet.isSuccess()) {
                configureError("The terminal did not take the file " + filesToPush[fileIndex]);
            } else if (fileContent.createNextChunk()) {
                fileContent.fillData();
                protocol.send(fileContent);
            }
        });
        // Any answer to Restart 14, whether it followed a file push or an outside restartDevice
        // call, reports the connection with restartRequired true.
        protocol.registerListener(PacketType.Thyron_Restart, packet -> connectionEstablished(true));
        protocol.registerListener(PacketType.Thyron_Initialize, (Thyron_Initialization_12 packet) -> startProcess());
        // Amounts go out shifted two decimal places: a total of 12.34 with cash back of 5.00 is
        // sent as 1234 and 500, and no cash back item sends 0.
        protocol.registerListener(PacketType.Thyron_GetTransactionAppData, (Thyron_GetTransactionAppData_42 packet) ->
                protocol.send(new ThyronApplicationDataBuilder(context).buildApplicationDataResponse(terminalConfig,
                        packet.getString(Thyron_GetTransactionAppData_42.TAG_GETAPP_APP_IDENTIFIER), allowPromptingGratuity(),
                        AcceptSDK.getPaymentTotalAmount().movePointRight(2), cashBackAmount().movePointRight(2), cashBack())));
        protocol.registerListener(PacketType.Thyron_GetCashbackAmount, packet -> {
            EPOS_GetCashbackAmount_50 answer = new EPOS_GetCashbackAmount_50();
            answer.setResponseCode(BasePacket.ResponseCode.SUCCESS);
            answer.setValue(EPOS_GetCashbackAmount_50.TAG_GETCASHBACKAMOUNT_OTHER_AMOUNT, cashBackAmount());
            protocol.send(answer);
        });
        // The terminal's GoOnline 46 is not answered yet: the packet is kept and the terminal is
        // first asked for the purchase tags of step 46; the backend's answer later goes out as
        // EPOS GoOnline 46 in setPreauthorizationResult.
        protocol.registerListener(PacketType.Thyron_GoOnline, (Thyron_GoOnline_46 packet) -> {
            goOnline = packet;
            List<EmvTag> tags = new ArrayList<>();
            ThyronEMVUtils.fillTagsList(tags, ThyronEMVUtils.APP_PURCHASE, 46, false);
            EPOS_GoOnline_Sup_46 request = new EPOS_GoOnline_Sup_46();
            request.addAllTags(keys(tags));
            protocol.send(request);
        });
        // The supplement carries the requested card tags; authorise turns them into a card and
        // starts preauthorisation.
        protocol.registerListener(PacketType.Thyron_GoOnline_Sup, (Thyron_GoOnline_Sup_46 packet) -> authorise(packet));
        // Swiped route: the terminal gets the total and the checks, with online PIN always
        // requested and gratuity prompting following allowPromptingGratuity.
        protocol.registerListener(PacketType.Thyron_GetSwipedTransactionData, (Thyron_GetSwipedTransactionData_53 packet) -> {
            EPOS_GetSwipedTransactionData_53 answer = new EPOS_GetSwipedTransactionData_53(BasePacket.ResponseCode.SUCCESS);
            answer.setValue(EPOS_GetSwipedTransactionData_53.TAG_GET_SWIPED_AMOUNT, AcceptSDK.getPaymentTotalAmount());
            EPOS_GetSwipedTransactionData_53.ConstraintChecks checks = new EPOS_GetSwipedTransactionData_53.ConstraintChecks();
            checks.setRequestOnlinePIN(true);
            checks.setPromptForGratuity(allowPromptingGratuity());
            answer.setConstraintChecks(checks);
            protocol.send(answer);
        });
        protocol.registerListener(PacketType.Thyron_ProcessSwipedCard, (Thyron_ProcessSwipedCard_52 packet) -> authoriseSwiped(packet));
        protocol.registerListener(PacketType.Thyron_CompleteTransaction, (Thyron_CompleteTransaction_47 packet) -> complete(packet));
        // Acknowledges the terminal's end of the payment, then reports CANCELLED if cancel() ran
        // since startTransaction, otherwise TERMINATED, with the terminal's reason in the
        // exception.
        protocol.registerListener(PacketType.Thyron_TerminateTransaction, (Thyron_TerminateTransaction_48 packet) -> {
            EPOS_TerminateTransaction_48 answer = new EPOS_TerminateTransaction_48();
            answer.setResponseCode(BasePacket.ResponseCode.SUCCESS);
            protocol.send(answer);
            dispatchOnProcessFinished(new ProcessResult(cancelled ? ProcessResult.Outcome.CANCELLED
                    : ProcessResult.Outcome.TERMINATED, null),
                    new IllegalStateException("The terminal ended the payment: " + packet.getReason()));
        });
        // Inferred, as at GoOnline 46: an accepted signature (54) is answered with a supplementary
        // request for the card's data after it (the base tags of ThyronEMVUtils, the cryptogram
        // among them); the terminal's supplement is answered with 54, and the payment certified.
        // At 47 no supplement is asked: GoOnline 46 brought the card data.
        protocol.registerListener(PacketType.Thyron_SignatureVerified, (Thyron_SignatureVerified_54 packet) -> {
            if (packet.verifySuccess()) {
                List<EmvTag> tags = new ArrayList<>();
                ThyronEMVUtils.fillTagsList(tags, ThyronEMVUtils.APP_PURCHASE, 54, false);
                EPOS_SignatureVerified_Sup_54 request = new EPOS_SignatureVerified_Sup_54();
                request.setResponseCode(BasePacket.ResponseCode.SUPPLEMENTATY_NEEDED);
                request.addAllTags(keys(tags));
                protocol.send(request);
                return;
            }
            // The refusal is acknowledged before the reversal is requested, so the terminal is
            // answered even if the reversal can't start.
            answerSignatureVerified();
            // the attendant refused the signature: the authorised payment is reversed and declined
            try {
                // The outcome is DECLINED whether or not the reversal succeeds; the payment
                // reported is the one the reversal callback returns.
                AcceptSDK.reversePayment(authorisedPayment.getTransactionId(), "signature refused", false, null,
                        (result, reversed) -> dispatchOnProcessFinished(new ProcessResult(ProcessResult.Outcome.DECLINED,
                                (Payment) reversed), new IllegalStateException("The attendant refused the signature")));
            } catch (RequestNotStartedException e) {
                // When the reversal request can't start, the authorised payment itself is reported
                // as declined, with the exception.
                dispatchOnProcessFinished(new ProcessResult(ProcessResult.Outcome.DECLINED, authorisedPayment), e);
            }
        });
        protocol.registerListener(PacketType.Thyron_SignatureVerified_Sup, (Thyron_SignatureVerified_Sup_54 packet) -> {
            // Only the card fields are wanted, so the BER-TLV text goes into a builder that is
            // dropped; an APP_CRYPTOGRAM in the list replaces the certificate that certify sends.
            readCardTags(packet.getTagList(Thyron_SignatureVerified_Sup_54.TAG_SIGNATURE_SUP_TAGLIST), new StringBuilder());
            answerSignatureVerified();
            certify(authorisedPayment);
        });
        protocol.registerListener(PacketType.Thyron_StatusReport, (Thyron_StatusReport_49 packet) -> {
            dispatchOnProcessUpdate(new ProcessState(packet.getStatusValue().name(), packet.getSimpleValueOfMessageForDisplay()));
            // A pending cancel aborts only a report that reactsToCancel; other reports are
            // answered SUCCESS and keep cancelling set for a later one.
            boolean abort = cancelling && packet.reactsToCancel();
            if (abort)
                cancelling = false;
            protocol.send(new EPOS_StatusReport_49(abort ? BasePacket.ResponseCode.ABORT : BasePacket.ResponseCode.SUCCESS));
        });
    }

    /** @return the tags as the terminal's supplementary requests name them */
    private static List<String> keys(List<EmvTag> tags) {
        List<String> keys = new ArrayList<>();
        for (EmvTag tag : tags)
            keys.add(ThyronBERTLVDecoder.encodeTagInfo(tag));
        return keys;
    }

    private void answerSignatureVerified() {
        EPOS_SignatureVerified_54 answer = new EPOS_SignatureVerified_54();
        answer.setResponseCode(BasePacket.ResponseCode.SUCCESS);
        protocol.send(answer);
    }

    public ThyronTerminal getTerminal() {
        return terminal;
    }

    // ---- the link ----

    @Override
    public void onStateChanged(DeviceHwState state) {
        // Every link state is forwarded as an adapter event; CONNECTED starts the protocol and
        // arms the GetInformation 15 reply to StandBy 13, DISABLED stops the protocol, and other
        // states change nothing here.
        dispatchOnAdapterEvent(new AdapterEvent(state.getValue()));
        if (state == DeviceHwState.CONNECTED) {
            protocol.setStarted(true);
            protocol.sendGetInfo15AfterStandBy13 = true;
            protocol.startConnection(false);
            dispatchOnConnectionStarted();
        } else if (state == DeviceHwState.DISABLED) {
            protocol.setStarted(false);
        }
    }

    @Override
    protected LastProcessState getDefaultLastProcessState() {
        // The default last state is an adapter event built from the transport's state at the time
        // of the call.
        LastProcessState state = LastProcessState.ADAPTER_EVENT;
        state.adapterEvent = new AdapterEvent(transport.getState().getValue());
        return state;
    }

    /** Bluetooth must be on; the app asks the user to turn it on when it is not. */
    @Override
    @Deprecated
    public void enableAdapter() {
        // Nothing is switched on here: for Bluetooth with the adapter off, a DISABLED adapter
        // event is sent; for USB, or with no Bluetooth adapter at all, nothing happens.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!isUsb && adapter != null && !adapter.isEnabled())
            dispatchOnAdapterEvent(new AdapterEvent(DeviceHwState.DISABLED.getValue()));
    }

    /** Connects to the device, then configures the terminal; the listener hears the outcome. */
    @Override
    @Deprecated
    public void connectAndConfigure(CNPDevice device, ConfigureListener listener) {
        // The listener is kept for the whole handshake; onConfigureSuccess or onConfigureError
        // reaches it later from the packet listeners.
        configureListener = listener;
        if (listener != null)
            listener.onConfigurationStarted();
        connect(device, false, false);
    }

    @Override
    protected void connect(CNPDevice<?> device, boolean forceReconnect, boolean reBind) {
        // The device is stored as last connected before the link is tried, under the Bluetooth
        // flag !isUsb that getLastConnectedDevice reads with.
        ThyronPreferences.getInstance(context).setLastConnectedDevice(device, !isUsb);
        transport.connect(device, forceReconnect);
    }

    private void onInformation(Thyron_GetInformation_15 packet) {
        // The serial is read as a long and reported to the SDK as its decimal text, with the
        // firmware version and the family name derived from it.
        terminal.setSerialNo(packet.getLong(Thyron_GetInformation_15.TAG_GI_SERIAL));
        terminal.setFirmwareVersion(packet.getString(Thyron_GetInformation_15.TAG_GI_VERSION));
        String serial = String.valueOf(terminal.getSerialNo());
        AcceptSDK.setTerminalInfo(new TerminalInfo(serial, terminal.getFirmwareVersion(),
                TerminalInfo.getTerminalFamilyName(terminal.getFirmwareVersion()), null));
        ThyronPreferences prefs = ThyronPreferences.getInstance(context);
        List<String> files = new ArrayList<>();
        // Configuration files are queued only when the preferences say this terminal needs an
        // update and files are stored; each name is later read from thyron_ plus the name.
        if (prefs.needsDeviceConfigUpdate(terminal) && prefs.getConfigFiles() != null)
            files.addAll(Arrays.asList(prefs.getConfigFiles()));
        // Inferred: a firmware that DownloadFirmwareAsync left in thyron_boot goes to the terminal at
        // the next connect, as file "boot" after the configuration files, under the same restart.
        if (terminalFile("boot").exists())
            files.add("boot");
        // Example: two configuration files and a waiting boot file queue [a, b, boot] from index
        // 0; with nothing queued the connection is reported at once, without a restart.
        if (!files.isEmpty()) {
            filesToPush = files.toArray(new String[0]);
            fileIndex = 0;
            pushFile();
        } else {
            connectionEstablished(false);
        }
    }

    /** @return where a file for the terminal is kept: thyron_ and its name on the terminal */
    private File terminalFile(String name) {
        return new File(getFilesDir(), "thyron_" + name);
    }

    private void pushFile() {
        try {
            // The whole file is read into memory and kept in fileContent for the chunks; the
            // FileDownload 62 sent first is built from the data and the name.
            byte[] data = Files.readAllBytes(terminalFile(filesToPush[fileIndex]).toPath());
            fileContent = new EPOS_FileContent_62(data);
            protocol.send(new EPOS_FileDownload_62(data, filesToPush[fileIndex]));
        } catch (IOException e) {
            // An unreadable file ends the push: no later file is tried and no restart or
            // connection report follows.
            configureError("The configuration file " + filesToPush[fileIndex] + " can't be read");
        }
    }

    private void onFileDownload(Thyron_FileDownload_62 packet) {
        // READY_TO_RECEIVE starts the chunks, which the FileContent listener continues;
        // FILE_RECEIVED_OK moves to the next file; any other result fails the configuration.
        switch (packet.getFileDownloadResult()) {
            case READY_TO_RECEIVE:
                fileContent.fillData();
                protocol.send(fileContent);
                break;
            case FILE_RECEIVED_OK:
                // Deleting thyron_boot keeps the next onInformation from queuing the firmware
                // again.
                if (filesToPush[fileIndex].equals("boot"))
                    terminalFile("boot").delete(); // installed
                // Example: with three files, the third FILE_RECEIVED_OK makes fileIndex 3, equal
                // to the length, so the configuration version is recorded (even if only boot was
                // queued) and the terminal restarted.
                if (++fileIndex < filesToPush.length) {
                    pushFile();
                } else {
                    ThyronPreferences prefs = ThyronPreferences.getInstance(context);
                    prefs.rememberThyronConfigUpdated(terminal, prefs.getThyronConfVerionFromBC());
                    prefs.addThyronDevice(terminal, prefs.getThyronConfVerionFromBC());
                    restartDevice();
                }
                break;
            default:
                configureError("The terminal refused " + filesToPush[fileIndex] + ": " + packet.getFileDownloadResult());
        }
    }

    private void connectionEstablished(boolean restartRequired) {
        // The SDK's listeners and, if set, the configure listener hear the result; restartRequired
        // is true only when called from the Restart 14 answer.
        dispatchOnConnectionEstablished(restartRequired);
        if (configureListener != null)
            configureListener.onConfigureSuccess(restartRequired);
    }

    private void configureError(String message) {
        L.e(TAG, message);
        dispatchOnTerminalEvent(new TerminalEvent(0, message));
        if (configureListener != null)
            configureListener.onConfigureError(message);
    }

    @Override
    public void restartDevice() {
        protocol.send(new EPOS_Restart_14());
    }

    @Override
    public void disconnect() {
        protocol.setStarted(false);
        transport.disconnect(0);
    }

    @Override
    public void destroy(boolean detachEventSystem) {
        // The transport is finished only when detachEventSystem is set; otherwise it stays open
        // with this controller no longer listening.
        protocol.terminate();
        transport.unregisterListener(this);
        if (detachEventSystem)
            transport.finish();
    }

    @Override
    public List<CNPDevice<?>> getBoundDevices() {
        List<CNPDevice<?>> devices = new ArrayList<>();
        // The cast holds because the constructor made the transport a UsbServiced whenever isUsb
        // is set.
        if (isUsb) {
            for (UsbDevice device : ((UsbServiced) transport).getAllUSBConnectedSpireDevices())
                devices.add(new SpireUsbDevice(device, device.getDeviceName()));
        } else {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                for (BluetoothDevice device : adapter.getBondedDevices())
                    devices.add(new SpireBluetoothDevice(device, device.getAddress()));
            }
        }
        return devices;
    }

    @Override
    public CNPDevice<?> getLastConnectedDevice() {
        return ThyronPreferences.getInstance(context).getLastConnectedDevice(!isUsb);
    }

    /** The name the SDK knows this terminal by. */
    @Override
    public String getDeviceType() {
        return "SpireExtension";
    }

    // ---- the payment ----

    @Override
    protected void startTransaction(CardEntryType allow, boolean promptGratuity, AcceptTerminalConfiguration config)
            throws IllegalArgumentException {
        // cancelled and signing are reset for each payment and terminalConfig kept for the 42
        // answer; the terminal's reply to Initialization 12 triggers startProcess.
        setEntryType(allow);
        cancelled = signing = false;
        allowGratuity = promptGratuity;
        terminalConfig = config;
        protocol.send(new EPOS_Initialization_12(new ThyronApplicationDataBuilder(context)
                .buildLevel2InitializationPacket(config, terminal.getSerialNo(), cashBack())));
    }

    /** A payment with cash back pays it out with the purchase (Visa and Mastercard's way). */
    private static AcceptSDK.CashBack cashBack() {
        return AcceptSDK.getCashBackItem() == null ? AcceptSDK.CashBack.off : AcceptSDK.CashBack.masterVisaCashBack;
    }

    private static BigDecimal cashBackAmount() {
        return AcceptSDK.getCashBackItem() == null ? BigDecimal.ZERO : AcceptSDK.getCashBackItem().getAmount();
    }

    private void startProcess() {
        // Example: CardEntryType.SWIPE gives Swipe_1; any entry type other than ICC, SWIPE and
        // CONTACTLESS allows contactless, chip and swipe (type 9).
        EPOS_StartProcess_41 start = new EPOS_StartProcess_41(cashBack() != AcceptSDK.CashBack.off, allowPromptingGratuity());
        start.setProcessType(getCardEntryType() == CardEntryType.ICC ? EPOS_StartProcess_41.ProcessType.Icc_0
                : getCardEntryType() == CardEntryType.SWIPE ? EPOS_StartProcess_41.ProcessType.Swipe_1
                : getCardEntryType() == CardEntryType.CONTACTLESS ? EPOS_StartProcess_41.ProcessType.ContactlessCardOnly_8
                : EPOS_StartProcess_41.ProcessType.ContactlessCardIccSwipeAlowed_9);
        protocol.send(start);
        // The SDK hears the process start once StartProcess 41 is handed to the protocol, not when
        // the terminal answers.
        dispatchOnProcessStarted();
    }

    /**
     * Tells the terminal the backend's answer: for a swiped card its ProcessSwipedCard 52, which
     * ends the payment, else its GoOnline 46.
     */
    @Override
    public void setPreauthorizationResult(PreAuthorisationResult result) {
        PreAuthResultCodeType code = result.getPreAuthResultCode();
        // For a swiped card only SUCCESS approves; every other code, network failures included,
        // declines and ends the process at once.
        if (swiped) {
            boolean approved = code == PreAuthResultCodeType.SUCCESS;
            protocol.send(new EPOS_ProcessSwipedCard_52(BasePacket.ResponseCode.SUCCESS, approved
                    ? EPOS_ProcessSwipedCard_52.TransactionResult.COMPLETED : EPOS_ProcessSwipedCard_52.TransactionResult.DECLINED));
            dispatchOnProcessFinished(new ProcessResult(approved ? ProcessResult.Outcome.APPROVED : ProcessResult.Outcome.DECLINED,
                    result.getPayment()), null);
            return;
        }
        EPOS_GoOnline_46 online = new EPOS_GoOnline_46();
        // offline marks a backend that couldn't be reached; complete uses it to record the payment
        // offline instead of certifying it.
        offline = code == PreAuthResultCodeType.UNABLE_TO_GO_ONLINE || code == PreAuthResultCodeType.NETWORK_NOT_AVAILABLE
                || code == PreAuthResultCodeType.TIMEOUT;
        // Example: DECLINED sends issuer result SUCCESS with response DECLINED; TIMEOUT sends
        // FAILED_TO_GET_RESPONSE with DECLINED and sets offline.
        online.setIssuerResult(code == PreAuthResultCodeType.SUCCESS || code == PreAuthResultCodeType.DECLINED
                ? EPOS_GoOnline_46.IssuerResult.SUCCESS
                : code == PreAuthResultCodeType.UNABLE_TO_GO_ONLINE ? EPOS_GoOnline_46.IssuerResult.UNABLE_TO_GO_ONLINE
                : EPOS_GoOnline_46.IssuerResult.FAILED_TO_GET_RESPONSE);
        online.setIssuerResponse(code == PreAuthResultCodeType.SUCCESS ? EPOS_GoOnline_46.IssuerResponse.APPROVED
                : EPOS_GoOnline_46.IssuerResponse.DECLINED);
        online.setIssuerAuthCode(result.getIssuerResponseCode());
        if (result.getIssuerAuthenticationData() != null)
            online.setValue(EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_AUTHENTICATION_DATA, result.getIssuerAuthenticationData());
        if (result.getIssuerScript() != null)
            online.setValue(EPOS_GoOnline_46.TAG_GOONLINE_ISSUER_SCRIPT, result.getIssuerScript());
        protocol.send(online);
    }

    /**
     * The terminal's card data (its answer to the supplementary tag request of GoOnline 46) as a
     * card, which the SDK authorises online.
     */
    private void authorise(Thyron_GoOnline_Sup_46 packet) {
        // Clearing swiped routes the backend's answer to GoOnline 46 in setPreauthorizationResult.
        swiped = false;
        card = new CNPCard();
        StringBuilder icc = new StringBuilder();
        // readCardTags fills both the card's fields and icc, which becomes the card's EMV ICC
        // data.
        readCardTags(packet.getTagList(Thyron_GoOnline_Sup_46.TAG_GOONLINE_SUP_TAGLIST), icc);
        card.setApplicationID(goOnline.getString(Thyron_GoOnline_46.TAG_GOONLINE_APPLICATION_IDENTIFIER));
        card.setPOSEntryMode(POSEntryMode.usingMode(POSEntryMode.Mode.AUTO_ENTRY_VIA_CHIP)
                .withPINEntryMode(POSEntryMode.PINEntry.CAPABLE));
        card.setEMVIccData(icc.toString());
        // the terminal encrypts track 2 and the PIN with DUKPT under this key serial number
        card.setKSNString(goOnline.getString(Thyron_GoOnline_46.TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER));
        card.setEncryptionContext("dukpt", "1", "3des");
        String pin = goOnline.getString(Thyron_GoOnline_46.TAG_GOONLINE_ENCRYPTED_PIN);
        if (pin != null && !pin.isEmpty()) {
            // The PIN block reuses the GoOnline key serial number and is attached only when the
            // terminal sent a non-empty PIN.
            card.setPIN(goOnline.getString(Thyron_GoOnline_46.TAG_GOONLINE_DUKPT_KEY_SERIAL_NUMBER), "hex", "iso-0", pin);
            card.setPinInputCapability("12");
        }
        goOnline(card);
    }

    /** Takes the card's data from the terminal's tag list items (4-character key, value), into icc as BER-TLV. */
    private void readCardTags(List<String> items, StringBuilder icc) {
        for (String item : items) {
            // Items whose key isn't a known tag, or that carry no value after the key, are skipped
            // rather than failing.
            EmvTag tag = PagedTagListField.findTag(item.substring(0, 4));
            if (tag == null || item.length() == 4)
                continue;
            BERTLV tlv = ThyronBERTLVDecoder.decodeTag(item.substring(4), tag);
            // Each tag goes into icc as id, BER length and value in hex: a 3-byte value adds its
            // id, then 03, then six hex digits.
            icc.append(tag.getId()).append(EmvUtils.byteArrayToHexString(EMVUtil.encodeTagLength(tlv.getValueBytes().length)))
                    .append(EmvUtils.byteArrayToHexString(tlv.getValueBytes()));
            String hex = EmvUtils.byteArrayToHexString(tlv.getValueBytes());
            if (tag == EMVTags.TRACK_2_EQV_DATA)
                card.setTruncatedT2(hex.replace('D', '=').replaceAll("F$", ""), false);
            else if (tag == EMVTags.CARDHOLDER_NAME)
                card.setCardholderName(new String(tlv.getValueBytes()));
            else if (tag == EMVTags.APPLICATION_LABEL)
                card.setApplicationLabel(new String(tlv.getValueBytes()));
            else if (tag == EMVTags.TERMINAL_VERIFICATION_RESULTS)
                card.setTerminalVerificationResult(hex);
            else if (tag == EMVTags.TRANSACTION_STATUS_INFORMATION)
                card.setTransactionStatusInformation(hex);
            else if (tag == EMVTags.APP_CRYPTOGRAM)
                card.setTransactionCertificate(hex);
            else if (tag == EMVTags.SPIRE_ENCRYPTED_TRACK2)
                card.setData(new Card.Data("hex", "spire-t2", hex));
        }
    }

    /** A swiped card (ProcessSwipedCard 52): its masked and encrypted track 2 and PIN block, authorised online. */
    private void authoriseSwiped(Thyron_ProcessSwipedCard_52 packet) {
        swiped = true;
        card = new CNPCard();
        card.setTruncatedT2(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_MASKED_TRACK2), true);
        card.setData(new Card.Data("hex", "spire-t2",
                packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_ENCRYPTED_TRACK2)));
        card.setKSNString(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_TRACK2_KSN));
        card.setEncryptionContext("dukpt", "1", "3des");
        card.setPOSEntryMode(POSEntryMode.usingMode(POSEntryMode.Mode.MAGNETIC_STRIPE_PRESENT_UNALTERED_CONTENT)
                .withPINEntryMode(POSEntryMode.PINEntry.CAPABLE));
        String pin = packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_PIN);
        if (pin != null && !pin.isEmpty()) {
            // Unlike the chip route, the PIN block has its own key serial number from the packet.
            card.setPIN(packet.getString(Thyron_ProcessSwipedCard_52.TAG_PROCESS_SWIPED_PIN_KSN), "hex", "iso-0", pin);
            card.setPinInputCapability("12");
        }
        goOnline(card);
    }

    private void goOnline(CNPCard card) {
        // The callback only stores the payment for complete, certify and the reversal.
        card.setIsOnline(true);
        try {
            AcceptSDK.preauthorizeCardPayment(card, (result, answer) -> authorisedPayment = answer == null ? null : answer.getPayment());
        } catch (RequestNotStartedException e) {
            // If the request can't start, the terminal is answered as if the backend were
            // unreachable, with issuer code 05: a chip card goes offline, a swiped card is
            // declined.
            PreAuthorisationResult offline = new PreAuthorisationResult(PreAuthResultCodeType.UNABLE_TO_GO_ONLINE);
            offline.setIssuerResponseCode("05");
            setPreauthorizationResult(offline);
        }
    }

    /**
     * The terminal's verdict: an approved payment gets its certificate sent (one the card asks a
     * signature for, once the app handed it in and the attendant accepted it), one decided offline
     * is recorded, then the listener hears the end.
     */
    private void complete(Thyron_CompleteTransaction_47 packet) {
        boolean approved = packet.getCompleteTransactionResult() == Thyron_CompleteTransaction_47.CompleteTransactionResult.APPROVED;
        // A signature is asked for only on an online approval; the 47 is then left unanswered,
        // with signing set, until onSignatureCaptured answers it.
        if (approved && !offline && packet.getCardChecks() == Thyron_CompleteTransaction_47.CardChecks.SIGNATURE_REQUIRED) {
            // Inferred order: the cardholder signs in the app first (setSignatureBytes); the answer
            // to 47 then asks the attendant to check the signature, and the terminal tells the
            // check's result with SignatureVerified 54.
            signing = true;
            dispatchOnProcessUpdate(new ProcessState("SIGNATURE_REQUIRED", "Please sign"));
            return;
        }
        answerComplete(EPOS_CompleteTransaction_47.AttendantAction.NO_ACTION);
        // The payment is read into a local now, so the asynchronous callbacks below report the one
        // in hand at this step.
        final Payment payment = authorisedPayment;
        if (offline) {
            try {
                // An offline payment is posted as declined when the terminal didn't approve it; it
                // counts as APPROVED only if the terminal approved and the post succeeded.
                AcceptSDK.postOfflineCardPayment(card, !approved, (result, recorded) -> dispatchOnProcessFinished(
                        new ProcessResult(approved && result.isSuccess() ? ProcessResult.Outcome.APPROVED
                                : ProcessResult.Outcome.DECLINED, recorded), null));
            } catch (RequestNotStartedException e) {
                dispatchOnProcessFinished(new ProcessResult(ProcessResult.Outcome.DECLINED, null), e);
            }
            return;
        }
        if (!approved) {
            dispatchOnProcessFinished(new ProcessResult(ProcessResult.Outcome.DECLINED, payment), null);
            return;
        }
        certify(payment);
    }

    private void answerComplete(EPOS_CompleteTransaction_47.AttendantAction action) {
        EPOS_CompleteTransaction_47 answer = new EPOS_CompleteTransaction_47();
        answer.setResponseCode(BasePacket.ResponseCode.SUCCESS);
        answer.setAttendantAction(action);
        protocol.send(answer);
    }

    @Override
    public void onSignatureCaptured() {
        // Only a 47 held for a signature is answered; otherwise a captured signature changes
        // nothing here.
        if (signing) {
            signing = false;
            answerComplete(EPOS_CompleteTransaction_47.AttendantAction.SIGNATURECHECK_REQUIRED);
        }
    }

    /** Sends the approved payment's certificate (with the signature, where it is certified with one). */
    private void certify(Payment payment) {
        try {
            // The certificate comes from the last APP_CRYPTOGRAM readCardTags saw; the outcome
            // follows the request's success, and the payment reported is the one passed in, not
            // the callback's transaction.
            AcceptSDK.completeCardPayment(card.getTransactionCertificate(), (result, transaction) ->
                    dispatchOnProcessFinished(new ProcessResult(result.isSuccess() ? ProcessResult.Outcome.APPROVED
                            : ProcessResult.Outcome.DECLINED, payment), null));
        } catch (RequestNotStartedException e) {
            dispatchOnProcessFinished(new ProcessResult(ProcessResult.Outcome.DECLINED, payment), e);
        }
    }

    /** Answers the next status report that may stop the process with ABORT. */
    @Override
    public void cancel() {
        // cancelled stays set so a later TerminateTransaction 48 reports CANCELLED; nothing is
        // sent to the terminal here.
        cancelling = true;
        cancelled = true;
    }
}
