package br.com.calvonex;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int calvonex_logo = 2131165263;
        public static int calvonex_symbol = 2131165264;
        public static int ic_launcher = 2131165300;
        public static int ic_launcher_calvonex = 2131165301;
        public static int logo_amazon = 2131165302;
        public static int logo_casas_bahia = 2131165303;
        public static int logo_correios = 2131165304;
        public static int logo_ifood = 2131165305;
        public static int logo_mercado_livre = 2131165306;
        public static int logo_ponto_frio = 2131165307;
        public static int logo_shein = 2131165308;
        public static int logo_shopee = 2131165309;
        public static int logo_vistas = 2131165310;
        public static int logo_wine = 2131165311;
    }

    public static final class style {
        private style() {}

        public static int Theme_CalvoNex = 2131558671;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131689472;
    }
}
