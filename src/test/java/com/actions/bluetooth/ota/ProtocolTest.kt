/*
 * Tests the byte-level rules under the screens without going through any view. advertised() builds
 * a scan record for UBDeviceScanCallback, and frame() wraps a reply in BB...EF for
 * HexUtil.prepareData. That call fills one CommandAnswerData cache, which keeps its values across
 * calls. Commands sent through the connected device are read back from the speaker as AA...EF
 * frames. OTAManager is driven by hand: every packet it writes is captured, and answers are fed in
 * with readIndicator.
 */
package com.actions.bluetooth.ota

import android.bluetooth.BluetoothAdapter
import com.actions.bluetooth.ota.ble.BleHelper
import com.actions.bluetooth.ota.models.UBDeviceScanCallback
import com.actions.bluetooth.ota.standin.Phone
import com.actions.ibluz.device.BluzDeviceBle
import com.actions.ibluz.device.models.CommandAnswerData
import com.actions.ibluz.device.models.CommandType
import com.actions.ibluz.util.HexUtil
import com.clj.fastble.data.BleDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.zip.CRC32

/** The rules under the screens: advertisements, replies, the command queue, models and the OTA exchange. */
class ProtocolTest : AppTest() {
    private fun advertised(name: String?, company: String = "c0ff", power: Int = 7, type: Int = 1, version: String = "0065"): BleDevice {
        // The record follows the BLE advertising format: a flags structure, then a
        // manufacturer-specific structure of type 0xFF. Its length byte 0x14 = 20 covers the type
        // byte, the company id, twelve fixed bytes, the device type, two version bytes, the power
        // and one last byte.
        val record = HexUtil.decodeHex("020106" + "14ff" + company + "c0ffee000001000000000000" +
                "%02x".format(type) + version + "%02x".format(power) + "01")
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:FF:EE:00:00:01")
        // A null name gives a device with no name.
        shadowOf(device).setName(name)
        return BleDevice(device, -50, record, 0)
    }

    @Test
    fun advertisementsOfTheThreeCompanyIdsBecomeSpeakers() {
        // All three company ids are accepted. Power 7 is read as 8 and the record marks the
        // speaker off. Type 1 with version 0065 gives 65 and the string 10065.
        for (id in listOf("c0ff", "ffc0", "8888")) {
            val found = UBDeviceScanCallback.turnToFondDevice(advertised("LE_UB_S1#Kitchen", id))!!
            assertEquals(8, found.power)
            assertTrue(found.isOff)
            assertEquals(1, found.deviceType)
            assertEquals(65, found.firmwareVersion)
            assertEquals("10065", found.firmwareVersionStr)
        }
        // Power 12 is held at 10. No name, another company id or no device give null.
        assertEquals(10, UBDeviceScanCallback.turnToFondDevice(advertised("S1", power = 12))!!.power)
        assertNull(UBDeviceScanCallback.turnToFondDevice(advertised(null)))
        assertNull(UBDeviceScanCallback.turnToFondDevice(advertised("Headphones", "004c")))
        assertNull(UBDeviceScanCallback.turnToFondDevice(null))
    }

    private fun frame(hex: String) = HexUtil.decodeHex("BB${hex}EF")

    @Test
    fun eachReplyFillsTheCacheAndAMalformedOneChangesNothing() {
        val cache = CommandAnswerData()
        // A status reply: power 9, volume 0x14 = 20, track 4, both group flags on and TWS role B.
        HexUtil.prepareData(cache, frame("02" + "09" + "01" + "00" + "01" + "14" + "04" + "01" + "02"))
        assertEquals(CommandType.DEVICE_STATUS, cache.type)
        assertEquals(9, cache.power)
        assertTrue(cache.isCharging)
        assertEquals(CommandAnswerData.PlayStatus.PLAYING, cache.playStatus)
        assertEquals(20, cache.volume)
        assertEquals(4, cache.soundTrack)
        assertTrue(cache.isTWSModel && cache.isMatrixModel)
        assertEquals(CommandAnswerData.TwsInfo.B, cache.isCsbA)

        // A firmware reply: type 2 with version 0066 gives 66 and 20066, which is the type digit
        // followed by four version digits. firmWareTypeReverseStr gives 1 for type 2.
        HexUtil.prepareData(cache, frame("08" + "02" + "0066"))
        assertEquals(2, cache.firmWareType)
        assertEquals(66, cache.firmWareVersion)
        assertEquals("20066", cache.firmWareVersionStr)
        assertEquals("1", cache.firmWareTypeReverseStr())

        // A history reply is a count, then for each entry a six-byte MAC, a name length and the
        // name bytes. The second entry has name length 0.
        HexUtil.prepareData(cache, frame("0A" + "02" + "112233445566" + "03" + "414243" + "AABBCCDDEEFF" + "00"))
        assertEquals(listOf("ABC" to "11:22:33:44:55:66", "" to "AA:BB:CC:DD:EE:FF"), cache.historyDevices.map { it.name to it.mac })

        // A bond reply fills the bond flag, the MAC and the name.
        HexUtil.prepareData(cache, frame("0C" + "02" + "112233445566" + "03" + "414243"))
        assertTrue(cache.isBond)
        assertEquals("11:22:33:44:55:66", cache.pairDeviceMacAddress)
        assertEquals("ABC", cache.bondDeviceName)

        // Type 0x19 followed by two zero bytes clears both group flags.
        HexUtil.prepareData(cache, frame("19" + "00" + "00"))
        assertEquals(CommandType.TWS_STATUS_, cache.type)
        assertFalse(cache.isTWSModel || cache.isMatrixModel)

        // The bad frames are an AA start instead of BB, a frame cut before EF, type 0xFE, a status
        // cut short, and a history whose entry has two MAC bytes. Each throws and leaves the cache
        // as it was.
        for (bad in listOf(HexUtil.decodeHex("AA0101EF"), frame("0301").copyOf(3), frame("FE00"), frame("02" + "0901"), frame("0A" + "01" + "1122"))) {
            assertThrows(IllegalArgumentException::class.java) { HexUtil.prepareData(cache, bad) }
        }
        assertEquals(CommandType.TWS_STATUS_, cache.type)
        assertEquals(20, cache.volume)
    }

    @Test
    fun commandsReachTheSpeakerInTheOrderTheyWereGiven() {
        val speaker = addSpeaker()
        connected(speaker)
        val device = BleHelper.getInstance().currentConnectedDevice!!
        device.playPause()
        device.setVolume(5)
        device.setEQ(80, 50, 40)
        device.bondDeviceByMacAddress("11:22:33:44:55:77")
        device.onOff()
        Phone.run(1000)
        // Commands go out in the order they were given. EQ 80, 50, 40 is sent as 50 32 28 in hex,
        // and the bond command carries the MAC bytes.
        assertEquals(listOf("AA04EF", "AA0305EF", "AA15503228EF", "AA0B112233445577EF", "AA01EF"), speaker.received().takeLast(5))
    }

    @Test
    fun theModelComesFromTheNameAndOnlyAnOnSpeakerCanBeControlled() {
        val helper = BleHelper.getInstance()
        // The model is the part after UB in upper case, up to any #. A bare DB is taken as it is,
        // and an unknown model or null gives no model.
        assertEquals("S1C", helper.getDeviceModel("LE_UB_S1C#Kitchen"))
        assertEquals("DBMINI", helper.getDeviceModel("UB dBmini#Desk"))
        assertEquals("DB", helper.getDeviceModel("DB"))
        assertEquals("", helper.getDeviceModel("UB S9"))
        assertEquals("", helper.getDeviceModel(null))
        // canControl is false with nothing connected, true once an on speaker is connected, and
        // false again after an off report.
        assertFalse(helper.canControl())

        val speaker = addSpeaker()
        connected(speaker)
        assertTrue(helper.canControl())
        speaker.setOff(true).sendReport(0x01, 1)
        Phone.run(300)
        assertFalse(helper.canControl())
    }

    @Test
    fun theOtaManagerSendsTheFileInPacketsAndStopsWhenRefused() {
        val written = mutableListOf<ByteArray>()
        val events = mutableListOf<String>()
        // The device's writer lambda collects every packet the manager writes, so each one can be
        // checked here.
        val manager = OTAManager(BluzDeviceBle(RuntimeEnvironment.getApplication()) { written.add(it) }.io)
        manager.setListener(object : OTAManager.OTAListener {
            override fun onStatus(state: Int) { events.add("status $state") }
            override fun onProgress(progress: Int, total: Int) { events.add("$progress/$total") }
            override fun onError(errcode: Int, errmsg: String) { events.add("error $errcode") }
            override fun onRemoteStatusReceived(status: RemoteStatus) { events.add("remote ${status.firmWareType}/${status.firmWareVersion}") }
            override fun onAudioDataReceived(psn: Int, len: Int, data: ByteArray) {}
        })
        val image = ByteArray(45) { it.toByte() }
        val file = File.createTempFile("firmware", ".bin").apply { writeBytes(image); deleteOnExit() }
        // Packets are at most 25 bytes: one type byte, a four-byte offset and 20 data bytes, as
        // the asserts below show.
        manager.otaTimesLength = 25
        manager.setOTAFile(file)
        manager.getOTAVersion()
        // An 81 answer reports remote firmware type 1, version 65.
        manager.readIndicator(HexUtil.decodeHex("81010065"))
        manager.prepare()
        manager.upgrade()
        val crc = CRC32().apply { update(image) }.value
        // The first packet after upgrade() is type 02, then the file length 0x2d = 45, then the
        // CRC32 of the image. No data packet is queued before the 82 answer.
        assertEquals("02" + "0000002d" + "%08x".format(crc), HexUtil.encodeHexStr(written.last()))
        assertTrue(manager.writeSuccessAndNext() == null)

        manager.readIndicator(HexUtil.decodeHex("8200"))
        assertEquals("03" + "00000000" + HexUtil.encodeHexStr(image.copyOfRange(0, 20)), HexUtil.encodeHexStr(written.last()))
        // Offsets run 0, 0x14 = 20 and 40. The last packet holds 45 - 40 = 5 data bytes, so it is
        // 1 + 4 + 5 = 10 bytes long, and a lone 04 ends the transfer.
        assertEquals("0300000014", HexUtil.encodeHexStr(manager.writeSuccessAndNext()!!.copyOf(5)))
        assertEquals(10, manager.writeSuccessAndNext()!!.size)
        assertEquals("04", HexUtil.encodeHexStr(manager.writeSuccessAndNext()))
        assertNull(manager.writeSuccessAndNext())
        manager.readIndicator(HexUtil.decodeHex("8400"))
        // Progress follows the data sent: 20, 40 and 45 of 45.
        assertEquals(listOf("remote 1/65", "status 2", "status 3", "status 4", "20/45", "40/45", "45/45", "status 5"), events)

        events.clear()
        manager.prepare()
        // An 82 answer carrying 05 makes upgrade() report error 5 and write no packet.
        manager.readIndicator(HexUtil.decodeHex("8205"))
        manager.upgrade()
        assertNull(manager.writeSuccessAndNext())
        assertEquals(listOf("status 2", "error 5"), events)
    }
}
