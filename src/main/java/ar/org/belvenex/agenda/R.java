package ar.org.belvenex.agenda;

public final class R {
    private R() {}

    public static final class color {
        public static int accent = 0x7f050019;
        public static int bg_dark = 0x7f050022;
        public static int card_dark = 0x7f05002d;
        public static int danger = 0x7f050032;
        public static int primary = 0x7f0502f0;
        public static int primary_dark = 0x7f0502f1;
        public static int text_white = 0x7f050306;
        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher = 0x7f070090;
        public static int ic_stat_alarm = 0x7f070099;
        private drawable() {}
    }

    public static final class id {
        public static int btnAbrirAgenda = 0x7f080058;
        public static int btnDetenerAlarma = 0x7f080059;
        public static int btnPosponerAlarma = 0x7f08005a;
        public static int progressBar = 0x7f080141;
        public static int txtAlarmaHora = 0x7f0801b4;
        public static int txtAlarmaLugar = 0x7f0801b5;
        public static int txtAlarmaTitulo = 0x7f0801b6;
        public static int webView = 0x7f0801c3;
        private id() {}
    }

    public static final class layout {
        public static int activity_alarma = 0x7f0b001c;
        public static int activity_main = 0x7f0b001d;
        private layout() {}
    }

    public static final class string {
        public static int accion_abrir = 0x7f0e001b;
        public static int accion_detener = 0x7f0e001c;
        public static int accion_posponer = 0x7f0e001d;
        public static int app_name = 0x7f0e001f;
        public static int canal_alarmas_desc = 0x7f0e002e;
        public static int canal_alarmas_nombre = 0x7f0e002f;
        private string() {}
    }

    public static final class style {
        public static int Theme_AgendaAMI = 0x7f0f020b;
        private style() {}
    }
}
