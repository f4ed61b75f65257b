/*
 * The device types of the stand-in home, in one place: the SPEC site stand-in answers their SPECs
 * and the Mijia cloud stand-in lists devices of these types (its `spec_type`).
 */
package stub.miotspec

object StandInUrns {
    const val LAMP = "urn:miot-spec-v2:device:light:0000A001:stand-in-lamp:1"
    const val PLUG = "urn:miot-spec-v2:device:outlet:0000A002:stand-in-plug:1"
    const val CAMERA = "urn:miot-spec-v2:device:camera:0000A01C:stand-in-camera:1"
}
