package com.dordanex.qrscanner;

public final class R {
  private R() {}

  public static final class color {
    public static final int accent = 0x7f050019;

    public static final int background = 0x7f05001e;

    public static final int black = 0x7f050023;

    public static final int card_background = 0x7f05002e;

    public static final int error_color = 0x7f05005d;

    public static final int primary = 0x7f0502d6;

    public static final int primary_dark = 0x7f0502d7;

    public static final int success = 0x7f0502e6;

    public static final int text_hint = 0x7f0502ed;

    public static final int text_primary = 0x7f0502ee;

    public static final int text_secondary = 0x7f0502ef;

    public static final int white = 0x7f0502f2;

    private color() {}
  }

  public static final class drawable {
    public static final int chip_background = 0x7f070081;

    public static final int circle_background = 0x7f070082;

    public static final int circle_user_background = 0x7f070083;

    public static final int circle_user_gray = 0x7f070084;

    public static final int gradient_bottom = 0x7f07008a;

    public static final int gradient_overlay = 0x7f07008b;

    public static final int gradient_toolbar = 0x7f07008c;

    public static final int ic_arrow_back = 0x7f07008d;

    public static final int ic_build = 0x7f07008f;

    public static final int ic_business = 0x7f070090;

    public static final int ic_camera = 0x7f070097;

    public static final int ic_description = 0x7f07009a;

    public static final int ic_equipment_not_found = 0x7f07009b;

    public static final int ic_image = 0x7f07009c;

    public static final int ic_lock = 0x7f07009e;

    public static final int ic_login = 0x7f07009f;

    public static final int ic_logout = 0x7f0700a0;

    public static final int ic_menu = 0x7f0700a4;

    public static final int ic_network_error = 0x7f0700a9;

    public static final int ic_person = 0x7f0700aa;

    public static final int ic_qr_logo = 0x7f0700ab;

    public static final int ic_qr_scan = 0x7f0700ac;

    public static final int ic_refresh = 0x7f0700ad;

    public static final int ic_save = 0x7f0700ae;

    public static final int ic_uno_launcher = 0x7f0700b0;

    private drawable() {}
  }

  public static final class id {
    public static final int btnActualizar = 0x7f080062;

    public static final int btnCancelar = 0x7f080063;

    public static final int btnGuardar = 0x7f080064;

    public static final int btnLogin = 0x7f080065;

    public static final int btnLogout = 0x7f080066;

    public static final int btnScan = 0x7f080067;

    public static final int btnScanAnother = 0x7f080068;

    public static final int btnSeleccionarImagen = 0x7f080069;

    public static final int btnTomarFoto = 0x7f08006a;

    public static final int contentScrollView = 0x7f080088;

    public static final int drawerLayout = 0x7f0800af;

    public static final int errorLayout = 0x7f0800be;

    public static final int etDescripcion = 0x7f0800bf;

    public static final int etMarca = 0x7f0800c0;

    public static final int etModelo = 0x7f0800c1;

    public static final int etNombre = 0x7f0800c2;

    public static final int etPassword = 0x7f0800c3;

    public static final int etRut = 0x7f0800c4;

    public static final int etSerie = 0x7f0800c5;

    public static final int etSku = 0x7f0800c6;

    public static final int etUsername = 0x7f0800c7;

    public static final int imageView = 0x7f0800f2;

    public static final int ivErrorIcon = 0x7f0800fb;

    public static final int ivImagen = 0x7f0800fc;

    public static final int ivUserIcon = 0x7f0800fd;

    public static final int layoutDrawerLogin = 0x7f080102;

    public static final int layoutDrawerLogueado = 0x7f080103;

    public static final int layoutNoImagenes = 0x7f080104;

    public static final int navigationView = 0x7f080149;

    public static final int progressBar = 0x7f08017f;

    public static final int recyclerViewImagenes = 0x7f080185;

    public static final int spinnerObra = 0x7f0801b6;

    public static final int toolbar = 0x7f0801ef;

    public static final int tvAccionEscaneo = 0x7f0801fb;

    public static final int tvDescripcion = 0x7f0801fc;

    public static final int tvDrawerUsuario = 0x7f0801fd;

    public static final int tvEquipo = 0x7f0801fe;

    public static final int tvError = 0x7f0801ff;

    public static final int tvErrorMessage = 0x7f080200;

    public static final int tvEstado = 0x7f080201;

    public static final int tvEstadoSesion = 0x7f080202;

    public static final int tvFecha = 0x7f080203;

    public static final int tvHeaderSubtitle = 0x7f080204;

    public static final int tvHeaderTitle = 0x7f080205;

    public static final int tvMarca = 0x7f080206;

    public static final int tvModelo = 0x7f080207;

    public static final int tvNoImagenes = 0x7f080208;

    public static final int tvNombre = 0x7f080209;

    public static final int tvNombreArchivo = 0x7f08020a;

    public static final int tvObra = 0x7f08020b;

    public static final int tvRut = 0x7f08020c;

    public static final int tvSerie = 0x7f08020d;

    public static final int tvSku = 0x7f08020e;

    public static final int tvVersion = 0x7f08020f;

    public static final int userIconContainer = 0x7f080215;

    private id() {}
  }

  public static final class layout {
    public static final int activity_edit_equipo = 0x7f0b001c;

    public static final int activity_fullscreen_image = 0x7f0b001d;

    public static final int activity_main = 0x7f0b001e;

    public static final int activity_product_detail = 0x7f0b001f;

    public static final int item_imagen_equipo = 0x7f0b0032;

    public static final int nav_header_main = 0x7f0b0066;

    private layout() {}
  }

  public static final class menu {
    public static final int drawer_menu = 0x7f0d0000;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0e0000;

    public static final int ic_launcher_adaptive_back = 0x7f0e0001;

    public static final int ic_launcher_adaptive_fore = 0x7f0e0002;

    public static final int ic_launcher_round = 0x7f0e0003;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_logo = 0x7f11001c;

    public static final int app_name = 0x7f11001d;

    public static final int btn_scan_another = 0x7f110026;

    public static final int detail_description_label = 0x7f110033;

    public static final int detail_id_format = 0x7f110034;

    public static final int detail_price_label = 0x7f110035;

    public static final int detail_stock_format = 0x7f110036;

    public static final int detail_stock_label = 0x7f110037;

    public static final int detail_title = 0x7f110038;

    public static final int error_invalid_qr = 0x7f11003b;

    public static final int error_network_connection = 0x7f11003c;

    public static final int error_product_not_found = 0x7f11003d;

    public static final int loading = 0x7f11004d;

    public static final int main_footer = 0x7f11005e;

    public static final int main_instruction = 0x7f11005f;

    public static final int main_scan_button = 0x7f110060;

    public static final int main_title = 0x7f110061;

    public static final int scanner_prompt = 0x7f1100bb;

    private string() {}
  }

  public static final class style {
    public static final int Base_Theme_QRScanner = 0x7f120078;

    public static final int Theme_QRScanner = 0x7f120272;

    public static final int Theme_QRScanner_NoActionBar = 0x7f120273;

    public static final int Widget_App_Button = 0x7f1202e6;

    public static final int Widget_App_CardView = 0x7f1202e7;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f140000;

    public static final int data_extraction_rules = 0x7f140001;

    public static final int file_paths = 0x7f140002;

    private xml() {}
  }
}
