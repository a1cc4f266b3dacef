/*
 * Sends one 10-byte siren-light command over TCP and reads 10-byte replies. control creates a
 * fresh instance for each call and stores the light and sound bytes. set then connects, builds the
 * request with SirenPacketController.makeGreenSirenStatus and writes it up to ten times, reading a
 * reply after each write, until the reply bytes meet a check tied to the light state. The socket
 * and its streams are instance fields shared by set and close. An IOException closes them and
 * yields SOCKET_ERROR, and otherwise set returns SUCCESS.
 */
package com.allemex.tsm.service.action.binary;

import com.allemex.tsm.model.common.EventConstant;
import com.allemex.tsm.service.action.binary.ActionNetworkSirenLight.RESULT;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SirenLightController {

    private static final Logger logger = LoggerFactory.getLogger(SirenLightController.class.getName());

    /**
     * Compared against the light byte received from ActionNetworkSirenLight, so these values must
     * stay equal to its _LIGHT_* constants.
     */
    private static final byte LIGHT_OFF = (byte) 0;
    private static final byte LIGHT_ON = (byte) 1;
    private static final byte LIGHT_BLINK = (byte) 2;

    private static final byte BEEP_OFF = (byte) 0;
    private static final byte BEEP_1 = (byte) 1;
    private static final byte BEEP_2 = (byte) 2;
    private static final byte BEEP_3 = (byte) 3;
    private static final byte BEEP_4 = (byte) 4;
    private static final byte BEEP_5 = (byte) 5;

    public static final String RESULT_KEY = "RESULT";
    public static final String CAMERA_UID_KEY = "CAMERA_UID";
    public static final String TARGET_HOST_KEY = "TARGET_HOST";
    public static final String PORT_KEY = "PORT";

    public long controlType;
    public byte lightValue;
    public byte soundValue;

    public String sirenUID;

    /**
     * Per-instance connection state. close sets each field to null after closing it, so calling
     * close again does nothing.
     */
    Socket socket = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;

    enum ENDIAN {
        BIG_ENDIAN,
        LITTLE_ENDIAN;
    }

    static final ENDIAN PROTOCOL_ENDIAN = ENDIAN.LITTLE_ENDIAN;

    public RESULT set(String address, int port) {
        try {
            logger.debug("[START] Connect - SL_CON1 ");
            socket = new Socket();
            // Short timeout before connecting, raised to 7000 ms once connected, so each reply
            // read waits at most 7 s before throwing.
            socket.setSoTimeout(1000);
            SocketAddress sockaddr = new InetSocketAddress(address, port);
            // supports a timeout when the connection is established
            socket.connect(sockaddr, 3000);
            socket.setSoTimeout(7000);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            logger.debug("[SUCCESS] SL1: ControlType={}, ControlStatus={} - before loop",
                    controlType, lightValue);

            SirenPacketController request = SirenPacketController.makeGreenSirenStatus(lightValue, soundValue);
            boolean reTry = true;
            int maxTries = 10;
            // Post-decrement lets the body run at most ten times: maxTries goes 10 to 9 on the
            // first check and reaches 0 after the tenth round.
            while (reTry && maxTries-- > 0) {
                byte byteStream[] = new byte[10];
                if (request != null) {
                    request.writeTo(outputStream);
                    // read the device response
                    int readBytes = inputStream.read(byteStream);
                    if (readBytes != 10) {
                        logger.debug("SL1: ControlType={}, ControlStatus={}", controlType, lightValue);
                        logger.debug("[STREAM] {}", Arrays.toString(byteStream));
                        logger.debug("[CHECK] Socket Error, valid only up to {}", readBytes);
                        continue;
                    }
                    logger.debug("SL1: ControlType={}, ControlStatus={}", controlType, lightValue);
                    logger.debug("[STREAM] {}", Arrays.toString(byteStream));

                    // Offsets 4 and 7 are where the request carries the green colour and sound
                    // bytes in SirenPacket.writeTo order. For light ON, the loop stops when both
                    // are positive, and otherwise when both are zero.
                    if (lightValue == LIGHT_ON) {
                        if (controlType == EventConstant.EVENT_SOURCE.EST_CAMERA.getType()
                                && byteStream[4] > 0
                                && byteStream[7] > 0) {
                            reTry = false;
                        }
                    } else {
                        if ((byteStream[7] == 0)
                                && controlType == EventConstant.EVENT_SOURCE.EST_CAMERA.getType()
                                && byteStream[4] == 0) {
                            reTry = false;
                        }
                    }

                }
            }
            // Closing the socket also closes the streams obtained from it.
            socket.close();

        } catch (IOException e) {
            // close releases whatever was opened before the failure, and its return code is not
            // used here.
            logger.error("socket error - {}", e.getMessage());
            close();
            return RESULT.SOCKET_ERROR;
        }

        logger.info("[SUCCESS] Send siren-light action - address={}, port={}", address, port);

        return RESULT.SUCCESS;
    }

    /**
     * Tries each close independently, so a failure on the output stream still closes the input
     * stream and the socket. It returns SUCCESS's value (1) when every present resource closed and
     * SOCKET_ERROR's value (3) if any close threw.
     */
    private long close() {
        long ret = -1;
        try {
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException ioe) {
            ret = RESULT.SOCKET_ERROR.get();
        }
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException ioe) {
            ret = RESULT.SOCKET_ERROR.get();
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException ioe) {
            ret = RESULT.SOCKET_ERROR.get();
        }
        if (ret == -1) ret = RESULT.SUCCESS.get();
        return ret;
    }

    /**
     * Fallback release when the instance is garbage collected without close having run.
     */
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    /**
     * Wraps a packet body. The private constructor means only the static factories below create
     * one.
     */
    static class SirenPacketController {
        SirenPacketBody body;

        private SirenPacketController() {
        }

        /**
         * Starts from SirenPacket defaults and sets green to 2 for ON and 0 for OFF. A blink byte
         * (2) matches neither branch, so green keeps its default. The sound field sent is the
         * sound argument in every case, because it is assigned after the light branch.
         */
        public static SirenPacketController makeGreenSirenStatus(byte light, byte sound) {
            SirenPacketController packet = new SirenPacketController();
            SirenPacket body = new SirenPacket();
            if (light == LIGHT_ON) {
                body.sirenGreenColor = 2; //ON
                body.sirenSound = 1; //ON
            } else if (light == LIGHT_OFF) {
                body.sirenGreenColor = 0; //OFF
                body.sirenSound = 0; //OFF
            }
            body.sirenSound = sound;
            packet.body = body;
            return packet;
        }

        /**
         * A status of 1 sets red and sound to 2, and 0 sets both to 0. Any other status leaves
         * every field at its default.
         */
        public static SirenPacketController makeRedSirenStatus(long status) {
            SirenPacketController packet = new SirenPacketController();
            SirenPacket body = new SirenPacket();
            if (status == 1) {
                body.sirenRedColor = 2; //ON
                body.sirenSound = 2; //ON
            } else if (status == 0) {
                body.sirenRedColor = 0; //OFF
                body.sirenSound = 0; //OFF
            }
            packet.body = body;
            return packet;
        }

        /**
         * Sets all five colour fields and the sound field to 0.
         */
        public static SirenPacketController turnOffSirenLight() {
            SirenPacketController packet = new SirenPacketController();
            SirenPacket body = new SirenPacket();
            body.sirenRedColor = 0; //OFF
            body.sirenYellowColor = 0; //OFF
            body.sirenGreenColor = 0; //OFF
            body.sirenBlueColor = 0; //OFF
            body.sirenWhiteColor = 0; //OFF
            body.sirenSound = 0; //OFF
            packet.body = body;
            return packet;
        }

        /**
         * Sets only the sound to 0 and leaves every colour field at its default.
         */
        public static SirenPacketController turnOffSirenSound() {
            SirenPacketController packet = new SirenPacketController();
            SirenPacket body = new SirenPacket();
            body.sirenSound = 0; //OFF
            packet.body = body;
            return packet;
        }

        public void writeTo(OutputStream os) throws IOException {
            body.writeTo(os);
        }
    }

    static abstract class SirenPacketBody {
        abstract int size();

        abstract void writeTo(OutputStream os) throws IOException;
    }

    /**
     * Ten one-byte fields written in declaration order. This matches size() and the 10-byte reply
     * buffer in set.
     */
    static class SirenPacket extends SirenPacketBody {
        byte sirenRW = 0x57;
        byte sirenType = 0x00;
        byte sirenRedColor = 0x10;
        byte sirenYellowColor = 0x10;
        byte sirenGreenColor = 0x10;
        byte sirenBlueColor = 0x10;
        byte sirenWhiteColor = 0x10;
        byte sirenSound = 0x10;
        byte sirenSpare0 = 0x00;
        byte sirenSpare1 = 0x00;

        @Override
        int size() {
            return 10;
        }

        @Override
        public void writeTo(OutputStream os) {
            // A write failure is logged and swallowed here, so callers never see it. set goes on
            // to read a reply after a failed write.
            try {
                os.write(sirenRW);
                os.write(sirenType);
                os.write(sirenRedColor);
                os.write(sirenYellowColor);
                os.write(sirenGreenColor);
                os.write(sirenBlueColor);
                os.write(sirenWhiteColor);
                os.write(sirenSound);
                os.write(sirenSpare0);
                os.write(sirenSpare1);
            }
            catch (IOException e){
                logger.error("[FAIL] Siren packet write : {}",e.getMessage());
            }
        }
    }

    /**
     * Static entry point used by ActionNetworkSirenLight. It makes a new instance for each call,
     * so no socket state is shared between calls.
     */
    public static RESULT control(String sirenUID, String address, int port, byte lightValue, byte soundValue) {
        SirenLightController sirenlightController = new SirenLightController();

        sirenlightController.lightValue = lightValue;
        sirenlightController.soundValue = soundValue;
        sirenlightController.sirenUID = sirenUID;

        return sirenlightController.set(address, port);
    }
}
