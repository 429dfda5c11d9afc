package speedtest

import java.math.BigDecimal

/** Rate of one finished transfer, in bit/s and in octet/s. */
class SpeedTestResult(val transferRateBit: BigDecimal, val transferRateOctet: BigDecimal)
