/*
 * Stand-in for the vendor's libagora_fpa_sdk.so (an Android binary that can't be had here).
 * FpaProxyServiceImpl loads it but calls nothing in it: every native method lives in
 * agora_fpa_service.c, so this library is empty on purpose.
 */
