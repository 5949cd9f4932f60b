/*
 * The argument rules KConsole.main starts from: the language choice, flags that must match the
 * whole argument, and installer mode (bare or with a value), which hides the banner and lets a
 * second process start without touching the language.
 */
package com.mirozo.console.cs;

import com.mirozo.console.cbb.common.AppArgs;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class AppArgsTest {

    /**
     * AppArgs keeps some of its values in static state (isDev and isBcprov are read from the
     * class), so each test ends by rebuilding from an empty array so that flags set here do not
     * carry into the next test.
     */
    @AfterEach
    void resetSharedArgs() {
        AppArgs.buildFromMainArgs(new String[0]);
    }

    @Test
    void localIsZhOrEnFallingBackToTheJvmLanguage() {
        assertEquals("zh", AppArgs.buildFromMainArgs(new String[]{"--local=zh"}).getLocal());
        // An unknown language value such as fr is not kept; it becomes en.
        assertEquals("en", AppArgs.buildFromMainArgs(new String[]{"--local=fr"}).getLocal());
        Locale jvm = Locale.getDefault();
        // Locale.setDefault changes the language for the whole JVM, so the finally block puts the
        // original back for the other tests.
        try {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // An empty value after --local= counts as no choice and falls back to the JVM
            // language, which is zh here because the default is SIMPLIFIED_CHINESE.
            assertEquals("zh", AppArgs.buildFromMainArgs(new String[]{"--local="}).getLocal());
            Locale.setDefault(Locale.GERMANY);
            assertEquals("en", AppArgs.buildFromMainArgs(new String[0]).getLocal());
        } finally {
            Locale.setDefault(jvm);
        }
    }

    @Test
    void flagsMatchTheWholeArgument() {
        // Each flag is given exactly as written. The banner is off only because of --hide-banner,
        // and multiple processes stay disallowed because their flag is absent.
        AppArgs args = AppArgs.buildFromMainArgs(new String[]{"--cli", "--hide-banner", "--dev", "--bcprov"});
        assertTrue(args.isCli());
        assertFalse(args.isShowBanner());
        assertTrue(AppArgs.isDev());
        assertTrue(AppArgs.isBcprov());
        assertFalse(args.isAllowMultipleProcess());

        // --cli=1 and --bcprov=1 are not the exact flag texts, so they set nothing. isBcprov
        // reading false also shows that this build replaced the static value left by the previous
        // one.
        args = AppArgs.buildFromMainArgs(new String[]{"--cli=1", "--bcprov=1", "--allow-multiple-process"});
        assertFalse(args.isCli());
        assertFalse(AppArgs.isBcprov());
        assertTrue(args.isShowBanner());
        assertTrue(args.isAllowMultipleProcess());
    }

    @Test
    void installerHidesBannerAndAllowsASecondProcess() {
        AppArgs args = AppArgs.buildFromMainArgs(new String[]{"--installer"});
        assertFalse(args.isShowBanner());
        assertTrue(args.isAllowMultipleProcess());

        // --installer with a value still counts as installer mode, but the language comes from
        // --local=zh, not from the installer's value.
        args = AppArgs.buildFromMainArgs(new String[]{"--local=zh", "--installer=en"});
        assertEquals("zh", args.getLocal());
        assertFalse(args.isShowBanner());
        assertTrue(args.isAllowMultipleProcess());
    }
}
