/*
 * Holds shared constant values for the service layer and runs no logic: flags, document and state
 * codes, causal codes, screen and module identifiers, and a few monetary limits. Callers read
 * these fields and compare them with values taken from records or requests. Most fields are boxed
 * Integer, so compare them with equals rather than ==. Many names share one number, so a
 * comparison against one of them also matches the others.
 */
package sv.gob.bfa.core.svc;

import java.math.BigDecimal;

/**
 * As an interface, every field is implicitly public, static and final, so the modifiers written
 * below add nothing. A class that implements it can use the names unqualified, and no instance
 * state exists.
 */
public interface Constantes
{

   /**
    * SI is 1 and NO is 2, so a flag has a third case when it is null. SI.equals(null) and
    * NO.equals(null) are both false, so null matches neither.
    */
   public static final Integer SI = 1;
   public static final Integer NO = 2;

   /**
    * A String literal with a final initializer is a compile-time constant, which Java inlines into
    * the callers' class files. Callers must be recompiled to pick up a change.
    */
   public static final String ESPACIO = " ";

   /**
    * These are primitive int compile-time constants, so they can serve as switch case labels. The
    * Integer fields in this interface cannot, because a boxed value is not a constant expression.
    */
   public static final int NIT = 10;
   public static final int DUI = 11;
   public static final int PASAPORTE = 6;
   public static final int CARNET_RESID = 5;

   /**
    * ANUAL is an Integer while DIA_HABIL is a String. Compare each against a value of the same
    * type, because Integer.equals("H") or "H".equals(1) returns false.
    */
   public static final Integer ANUAL = 1;
   public static final String DIA_HABIL = "H";

   public static final Integer BASCER = 5;
   public static final Integer PRORRATEADO = 2;

   /**
    * DEBITO and CREDITO hold the same 1 and 2 as SI and NO. Because all four share one type,
    * passing one where the other was meant still compiles and compares equal.
    */
   public static final Integer DEBITO = 1;
   public static final Integer CREDITO = 2;

   /**
    * The CONCEPTO values are 1, 2, 3, 5 and 6 here, and the gap at 4 is filled by CONCEPTO_CD
    * further down.
    */
   public static final Integer CONCEPTO_CC = 1;
   public static final Integer CONCEPTO_AH = 2;
   public static final Integer CONCEPTO_VE = 3;
   public static final Integer CONCEPTO_CG = 5;
   public static final Integer CONCEPTO_PP = 6;

   public static final String VENTANILLA = "VEN";

   public static final String COD_COMPANIA_BFA = "BFA";//Codigo BFA
   public static final String NOM_COMPANIA_BFA = "BANCO DE FOMENTO AGROPECUARIO";

   /**
    * Single-letter String codes are compared with equals, which is case-sensitive, so "m" does not
    * match ACCION_MODIFICACION.
    */
   public static final String ACCION_MODIFICACION = "M";
   public static final String ACCION_ADICION = "A";

   public static final Integer ZONA_CENTRAL = 1;

   /**
    * The BigDecimal is built from an int, so it is exact with scale 0. equals also checks scale:
    * new BigDecimal("50000.00").equals(this) is false, while compareTo returns 0. Limit checks
    * therefore need compareTo.
    */
   public final static BigDecimal PP_LIMITE_50MIL = new BigDecimal(50000);

   // Correlativos
   public static final Integer REGISTRO_ENVIO = 1;
   /**
    * The value 14 is also used by CC_CORR_NDNC, CC_CORRELATIVO_NOTAS_CREDITO,
    * GC_CODIGO_TIPO_CORRELATIVO, GP_CODIGO_TIPO_CORRELATIVO and CD_COMPROBANTE_EGRESO, so a check
    * against any one of them accepts all.
    */
   public static final Integer CORRELATIVO_NOTAS = 14;
   public static final Integer CORRELATIVO_TRANSF_LOCAL = 20;
   public static final Integer MOVIMIENTO_ELECTRONICO = 3;
   /**
    * The three SENIAL_VALIDA values run 3, 2, 1, and the 3 here equals MOVIMIENTO_ELECTRONICO.
    */
   public static final Integer SENIAL_VALIDA_FECHA_VENCIMIENTO = 3;
   public static final Integer SENIAL_VALIDA_PAGO = 2;
   public static final Integer SENIAL_VALIDA_VENCIMIENTO_MORA = 1;
   /**
    * This is a boxed Double, so == against another Double compares references. Use doubleValue()
    * or compareTo. 3500.00 is exact in binary, and BigDecimal.valueOf gives 3500.0 for comparison
    * with BigDecimal amounts.
    */
   public static final Double MAXIMO_TRANSFER_LOCAL = 3500.00;
   public static final Integer TRANSF_COD_TASA_REF = 50;
   public static final Integer COMPROBANTE_CHEQUE_GERENCIA = 9;
   /**
    * Each ISPEC String equals the five characters after "ISPEC_" in its own field name, a pattern
    * that holds for every ISPEC field here, including PP215 and PP216.
    */
   public static final String ISPEC_EE003 = "EE003"; // INSERTANDO EL CLIENTE
   public static final String ISPEC_AC212 = "AC212"; //Descripcion: Pago de Cheque
   public static final String ISPEC_AH410 = "AH410"; //Causal de retiro
   public static final String ISPEC_AH210 = "AH210"; //Causal de deposito
   public static final String ISPEC_AH212 = "AH212"; //Modulo de ahorro PROGRAMADO
   public static final String ISPEC_PP210 = "PP210"; //Causal de deposito
   public static final String ISPEC_PP001 = "PP001"; //Causal de deposito
   public static final String ISPEC_AC202 = "AC202"; //Descripcion: Nota Credito CC
   public static final String ISPEC_AJ499 = "AJ499"; //Code: AJ499, Descripcion: comp fiscal az
   public static final String ISPEC_AJ599 = "AJ599"; //Code: AJ599, Descripcion: comp fiscal et
   public static final String ISPEC_AH690 = "AH690"; //Code: AH690, Descripcion: Pago de tran Ventanillas
   public static final String ISPEC_AATTR = "AATTR"; //Code: AATTR, Descripcion Transferencia

   //causales
   public static final Integer CH_CAUSAL_CHEQUE_CERTIFICADO = 510;
   /**
    * Integer.valueOf guarantees a shared instance only for -128 to 127. A boxed 511 obtained
    * elsewhere may be a different object, so == can be false even though equals is true.
    */
   public static final Integer CH_CAUSAL_PAGO_CHEQUE = 511;
   public static final Integer CC_CAUSAL_DEPOSITO = 11;
   public static final Integer AH_REVERSA_DEPOSITO = 800;
   public static final Integer AH_REVERSA_DEPOSITO_ORIGINAL = 400;
   public static final Integer AH_REVERSA_RETIRO = 300;
   /**
    * CAUSAL_NO_BFA and CUENTA_POR_COBRAR_BANCARIA are both 160, so code cannot tell them apart by
    * value.
    */
   public static final Integer CAUSAL_NO_BFA = 160;
   public static final Integer CUENTA_POR_COBRAR_BANCARIA = 160;
   public static final Integer CH_CAUSAL_PAGO_CHEQUE_AJENO = 712;
   // CAUSALES CUENTA CORRIENTE
   public static final Integer CC_RETIRO_TARJETA_DEBITO = 941;
   /**
    * CJ_PAGO_TRANSF_LOCAL (716) shares its value with OI_CAUSAL_PAGO_TRANSFER and
    * CAUSAL_RETIRO_TRANSFER.
    */
   public static final Integer CJ_INGRESO_TRANSF_LOCAL = 262;
   public static final Integer CJ_PAGO_TRANSF_LOCAL = 716;
   public static final Integer CJ_CAUSAL_COMISION_TRANSF_LOCAL = 263;

   public static final Integer IV_COMPROBANTE_IMPRESO = 1;

   //Codigo de Proyecto
   public static final Integer COD_CRECER = 77;

   // Modulo Cuentas Corrientes
   // Estado de las cuentas corrientes
   public static final Integer CC_ESTADO_ACTIVO = 1;
   public static final Integer CC_ESTADO_INACTIVO = 2;
   public static final Integer CC_ESTADO_CANCELADA = 3;
   public static final Integer CC_ESTADO_CERRADA = 4;
   public static final Integer CC_ESTADO_PRECERRADA = 5;
   public static final Integer CC_ESTADO_PRECANCELADA = 6;
   // Restricciones de CC
   public static final Integer CC_SIN_RESTRICCIONES_DEPOSITO = 1;

   public static final Integer CC_SIN_RESTRICCIONES_RETIRO = 1;

   //Correlativo de notas
   public static final Integer CC_CORR_NDNC = 14;
   public static final Integer CC_AUTOR_SOBREGIRO = 11;
   public static final Integer CC_CHEQUERA = 2;
   public static final Integer CC_SIN_RESTRICCIONES_NOTA_CREDITO = 1;
   public static final Integer CC_CORRELATIVO_NOTAS_CREDITO = 14;
   public static final Integer CC_CAUSAL_NOTA_CREDITO = 110;
   public static final Integer CC_CAUSAL_738 = 738;

   // Modulo Cuentas de Ahorro
   // Estado de las cuentas de ahorro
   public static final Integer AH_ESTADO_ACTIVA = 1;
   public static final Integer AH_ESTADO_INACTIVA = 2;
   public static final Integer AH_ESTADO_CANCELADA = 3;
   public static final Integer AH_ESTADO_CERRADA = 4;
   public static final Integer AH_ESTADO_PRECERRADA = 5;
   public static final Integer AH_ESTADO_PRECANCELADA = 6;
   // Restricciones de AH
   public static final Integer AH_SIN_RESTRICCIONES_RETIRO = 1;
   public static final Integer AH_SIN_RESTRICCIONES_DEPOSITO = 1;
   //tipos de cuenta de ahorro
   public static final Integer AH_LIBRETA = 1;
   public static final Integer AH_SIMPLIFICADA = 3;
   public static final Integer AH_UNA_CIRCULARIDAD = 2;
   //causal de la transaccion
   public static final Integer AH_CAUSAL = 247;
   //linea de posteo
   public static final Integer AH_MAX_LINEA_POSTEO = 23;

   // Modulo Giros y Cargos
   public static final Integer CG_ESTADO_ACTIVO = 1;
   public static final Integer CG_ESTADO_INACTIVO = 2;
   public static final Integer CG_ESTADO_CANCELADA = 3;
   public static final Integer CG_ESTADO_CERRADA = 4;
   public static final Integer CG_ESTADO_PRECERRADA = 5;
   public static final Integer CG_ESTADO_PRECANCELADA = 6;

   /**
    * These pair with UIF_INGRESADO (1) and UIF_USADO (2) declared later. The two pairs hold
    * identical values.
    */
   public static final Integer UIF_ESTADO_INGRESADO = 1;
   public static final Integer UIF_ESTADO_USADO = 2;

   /**
    * Ordenes de Ingreso..
    */
   public static final String OI_RECEPCION = "R";
   public static final Integer OI_DOCVALOR = 2;
   public static final String OI_ANULADO = "ANU";
   //Estados de las ordenes de ingreso
   public static final String OI_ESTADO_PROCESADO = "PRO";
   public static final String OI_ESTADO_INGRESADO = "ING";
   public static final String OI_ESTADO_DEVUELTO = "DEV";
   public static final Integer OI_CODPLAZA_OPERINT = 5; //codPlaza definido para operaciones internacionales
   public static final Integer OI_TRANSFERENCIA = 1; //Tipo de codigo de operacion (Transferencia)
   public static final Integer OI_DOC_VALORES = 2;//Tipo de codigo de operacion (Doc. de Valores)
   /**
    * OI_REMESAS and OI_SERVICIO_REMESAS are both 3.
    */
   public static final Integer OI_REMESAS = 3;
   public static final Integer OI_GASTOS_CORRESPONSAL = 4;

   //constante servicio de Remesas
   public static final Integer OI_SERVICIO_REMESAS = 3;

   //Ingreso de la remesa
   public static final Integer OI_CAUSAL_INGRESO_REMESA_RIA = 476;
   public static final Integer OI_CAUSAL_INGRESO_REMESA_MONEY_GRAM = 477;
   public static final String OI_ENVIO = "E";

   //Pago de la remesa
   public static final Integer OI_CAUSAL_PAGO_REMESA_RIA = 563;
   public static final Integer OI_CAUSAL_PAGO_REMESA_MONEY_GRAM = 564;
   //Devolucion de remesas
   public static final Integer OI_CAUSAL_DEVOLUCION_REMESA_RIA = 686;
   public static final Integer OI_CAUSAL_DEVOLUCION_REMESA_MONEY_GRAM = 690;
   public static final Integer OI_CAUSAL_PAGO_REMESA_CREDOMATIC = 709;
   public static final Integer OI_CAUSAL_PAGO_REMESA_REC_NETWORK = 710;
   public static final Integer OI_CAUSAL_PAGO_TRANSFER = 716;
   public static final String OI_DEVOLUCION = "D";

   public static final Integer OI_TRANSFER_ESTADO_RECIBIDA = 1;
   public static final Integer OI_TRANSFER_ESTADO_PAGADA = 2;


   // constantes transferencia enviada
   public static final Integer UIF_INGRESADO = 1;
   public static final Integer DOLAR = 2;

   // estados del cheque

   public static final Integer CH_ESTADO_PORENTREGAR = 0;
   public static final Integer CH_ESTADO_POREMITIR = 1;
   public static final Integer CH_ESTADO_HABIL = 2;
   public static final Integer CH_ESTADO_CERTIFICADO = 3;
   public static final Integer CH_ESTADO_CERTIFICADO_PAGADO = 4;
   public static final Integer CH_ESTADO_PAGADO = 5;
   public static final Integer CH_ESTADO_DEVUELTO = 6;
   public static final Integer CH_ESTADO_ORDEN_NOPAGO = 7;
   public static final Integer CH_ESTADO_ANULADO = 8;
   public static final Integer CH_ESTADO_CERTIFICADO_SUSPENDIDO = 9;


   public static final Integer CH_MAX_DIAS_CHEQUE = 180;
   public static final Integer CH_RETENCION_HOY = 1;
   /**
    * The digits in these screen codes match CH_CAUSAL_CHEQUE_CERTIFICADO (510) and
    * CH_CAUSAL_PAGO_CHEQUE (511).
    */
   public static final String CH_PANTALLA_CHEQUE_CERTIFICADO = "AC510";
   public static final String CH_PANTALLA_PAGO_CHEQUE = "AC511";


   //Modulo de chequeras
   //Estado Habil
   public static final Integer GG_ESTADO_HABIL = 1;
   public static final Integer GG_ESTADO_EMITIDO = 2;
   public static final Integer GG_ESTADO_VENDIDO = 3;
   public static final Integer GG_ESTADO_PAGADO = 4;
   public static final Integer GG_ESTADO_DEVUELTO = 5;
   public static final Integer GG_ESTADO_SUSPENDIDO = 7;
   public static final Integer GG_ESTADO_ANULADO = 8;
   //Chequera
   public static final String GG_SENAL_CHEQUE_IMPRESO = "S";
   public static final Integer GG_CHEQUERA_ENTREGADA = 2;


   // Estados de verificar la auditoria
   public static final String AA_ACCION_EVE = "EVE";
   public static final String AA_ACCION_BOR = "BOR";

   /**
    * BL_ESTADO_DESBLOQUEADO is 2 and is declared before BL_ESTADO_BLOQUEADO, which is 1.
    */
   public static final Integer BL_ESTADO_DESBLOQUEADO = 2;
   public static final Integer BL_ESTADO_BLOQUEADO = 1;
   public static final Integer BL_RESERVA_FONDOS = 7;

   //*** MODULO DE PRESTAMOS PERSONALES
   public static final Integer PP_ESTADO_FACTURA_PAGADA = 2;
   public static final Integer PP_ESTADO_CANCELADO = 4;
   public static final Integer PP_ESTADO_PERIODO_MUERTO = 8;
   public static final Integer PP_ESTADO_DEMANDADO = 5;
   public static final Integer PP_ESTADO_COBRO_JUDICIAL = 6;
   /**
    * This is a String among Integer states, so Integer.equals("A") is false. It only matches a
    * String-typed field.
    */
   public static final String PP_ESTADO_POR_RENOVAR = "A";
   public static final Integer PP_ESTADO_VENDIDO = 9;
   //Restricciones para el prestamo
   public static final Integer PP_PRESTAMO_BLOQUEADO = 2;
   //Estado del prestamo
   public static final Integer PP_ESTADO_ACTIVO = 1;
   /**
    * The value 1 is shared by PP_ESTADO_ACTIVO, PP_ESTADO_GASTO_VIGENTE, PP_ESTADO_FACTURA_IMPAGA,
    * PP_ESTADO_FACTURA_VIGENTE, PP_SENIAL_IMPAGA and others.
    */
   public static final Integer PP_ESTADO_GASTO_VIGENTE = 1;
   public static final Integer PP_ESTADO_FACTURA_IMPAGA = 1;
   public static final Integer PP_ESTADO_FACTURA_PARCIAL = 7;
   public static final Integer PP_SENIAL_FACTURA_PAGADO = 2;
   public static final Integer PP_ESTADO_GASTO_PARCIAL = 7;
   public static final Integer PP_ESTADO_FACTURA_PAGADO = 2;
   public static final Integer PP_COD_MOTIVO_EMISION_NORMAL = 1;
   public static final Integer PP_COD_MOTIVO_EMISION_ULT_CUOTA = 2;
   public static final Integer PP_COD_MOTIVO_EMISION_ABONO_EXTRA = 4;
   public static final Integer PP_ESTADO_GASTO_FACTURADO = 2;
   public static final Integer PP_ESTADO_GASTO_CANCELADO = 3;
   //Generacion de Plan de Pago
   public static final Integer PP_AMORTIZACION_FIJA = 2;
   public static final Integer PP_PAGO_AL_VENCIMIENTO = 4;
   //causales para la simulacion de plan de pago
   public static final Integer PP_CAUSAL_PRESTAMO = 43; //Prestamo
   public static final Integer PP_CAUSAL_EFECTIVO = 44; //Efectivo
   public static final Integer PP_CAUSAL_CHEQUES = 45; //Cheques
   public static final Integer PP_PAGO_IRREGULAR = 3;
   public static final Integer PP_ESTADO_PLAN_INGRESADO = 1;
   public static final Integer PP_PAGO_IRREGULAR_MONTO_CAPITAL = 1; // Pago irregular con monto de Capital
   public static final Integer PP_PAGO_IRREGULAR_ULTIMO_MONTO = 4; //Pago irregular al ultimo monto de la cuota
   public static final Integer PP_CUOTA_FIJA = 1; //Con Cuotas fijas nivelables
   public static final Integer PP_MOTIVO_EMISION_FACT_ABONO_EXTRA = 4;
   public static final Integer PP_MOTIVO_EMISION_FACT_ADELANTADA = 7;
   public static final Integer PP_ESTADO_PAGO_IRREGULAR_FACTURADO = 1;
   public static final Integer PP_ESTADO_PAGO_IRREGULAR_INGRESADO = 2;
   public static final Integer PP_ESTADO_FACTURA_ANULADO = 5;
   public static final Integer PP_SALDO_TEORICO = 3;
   public static final Integer PP_SALDO_REAL = 1;
   public static final Integer PP_CAPITAL_VENCIDO = 1;
   public static final Integer PP_SENIAL_FACTURA_IMPAGA = 1;
   public static final Integer PP_ESTADO_FACTURA_VIGENTE = 1;
   public static final Integer PP_ESTADO_FACTURA_ABONO_EXTRAORDINARIO = 4;
   public static final Integer PP_SENIAL_IMPAGA = 1; //segun tabla pp_esfac

   public static final String PP_DESTINO_FONDOS = "DESFON";
   public static final Integer PP_CARSAN_ABONO_EFECTIVO = 213;
   public static final Integer PP_CARSAN_CANCELACION_DECRETO = 218;
   public static final Integer PP_HONRADO_ABONO_EFECTIVO = 467;
   public static final Integer PP_HONRADO_ABONO_FSG = 478;
   public static final Integer PP_PAGO_POR_DECRETO = 1;//Tipo Pago Honra
   public static final Integer PP_PAGO_NORMAL = 2;//Tipo Pago Honra
   /**
    * The same 366/365 pair appears again as PS_ANIO_BISIESTO and PS_ANIO_NO_BISIESTO. With two int
    * operands, Java division truncates, so 10 / 365 is 0. Convert to BigDecimal before dividing.
    */
   public static final Integer PP_ANIO_BISIESTO = 366;
   public static final Integer PP_ANIO_NO_BISIESTO = 365;

   //Pago de seguros en linea
   public static final Integer PS_PAGO_PENDIENTE_APLICAR = 2;

   // tipo de cobertura
   public static final BigDecimal PS_COBERTURA_COMPLETA = new BigDecimal(100);
   public static final Integer PS_EDAD_MAXIMA_SEGUROS = 69;

   public static final Integer PP_COD_ESTADO_VIGENTE = 1;
   /**
    * The String constructor keeps the value exact at 0.95 with scale 2, whereas new
    * BigDecimal(0.95) would carry the long binary expansion of the double. For example, 1000.00
    * multiplied by this gives 950.0000, since the result's scale is 2 plus 2.
    */
   public static final BigDecimal PP_FACTOR = new BigDecimal("0.95");
   public static final Integer PP_PAGA_CLIENTE = 1;
   public static final Integer PP_SALDO_CAPITAL_CUOTA = 1;
   public static final Integer PP_MONTO_CUOTA = 6;
   public static final Integer PP_INTERES_VENCIDO = 8;
   public static final Integer PP_INTERES_MORA = 4;
   public static final Integer PP_INTERES = 3;
   public static final Integer PP_CONSFE = 11;
   public static final Integer PP_ESTADO_GASTO_PAGADO = 2;
   public static final Integer PP_CAUSAL_RECUPERACION_FSG = 279;
   public static final Integer PP_CAUSAL_RECUPERACION_HONRA_FONEDUCA = 370;//honra foneduca
   public static final Integer PP_CAUSAL_RECUPERACON_PH_SEGURIDAD_ALIMENTARIA = 371;
   public static final Integer PP_CAUSAL_RECUPERACION_PH_FIDEAGRO = 372;

   //MODULO DE SEGUROS
   public static final Integer PS_CAUSAL_INSCRIPCION_AUTO = 100;
   public static final Integer PS_CAUSAL_RENOV_AUTO = 105;
   public static final Integer PS_CAUSAL_PRODUCE_SEGURO = 132;
   public static final Integer PS_CAUSAL_INSCRIPCION_VIDA = 170;
   public static final Integer PS_CAUSAL_INSCRIPCION_DANIO = 171;
   public static final Integer PS_CAUSAL_RENOV_VIDA = 196;
   public static final Integer PS_CAUSAL_RENOV_DANIO = 323;
   public static final Integer PS_CAUSAL_GASTO_PRODUCE_SEGURO = 376;
   /**
    * The insurance types are 1, 2, 4 and 5. No constant here has the value 3.
    */
   public static final Integer PS_TIPO_SEGURO_VIDA = 1;
   public static final Integer PS_TIPO_SEGURO_DANIOS = 2;
   public static final Integer PS_TIPO_SEGURO_AUTO = 4;
   public static final Integer PS_TIPO_SEGURO_PRODUCE = 5;
   public static final Integer PS_SEGURO_FUTURO = 1;
   public static final Integer PS_MOD_PP_EFECTIVO_PRODUCE_SEGURO = 93;
   public static final Integer PS_CAUSAL_SUBSIDIO_PRODUCE_SEGURO = 167;
   public static final Integer PS_COD_GASTO_SUBSIDIO_BFA = 95;
   public static final Integer PS_COD_ESTADO_GASTO_INGRESADO = 1;
   public static final Integer PS_COD_ESTADO_GASTO_CANCELADO = 3;

   //estado de beneficiarios
   public static final String PS_SEGURO_INSCRIPCION = "N";
   public static final String PS_SEGURO_RENOVACION = "R";
   public static final Integer PS_REGISTRADO_BFA = 1;
   public static final Integer PS_ENVIADO_BFA = 2;
   public static final Integer PS_RECIBIDO_BFA_SIN_ERROR = 3;
   public static final Integer PS_REVERSADO_BFA = 7;
   public static final Integer PS_ESTADO_ACTIVO_SEGURO = 1;
   public static final Integer PS_ASEGURADORA_SEGURO_FUTURO = 1;
   public static final Integer PS_ANIO_BISIESTO = 366;
   public static final Integer PS_ANIO_NO_BISIESTO = 365;

   /**
    * These BS codes are primitive int, so they can be switch labels. The married-surname options
    * form a contiguous range from 1 to 5.
    */
   public static final int BS_APECASADA_DE = 1;
   public static final int BS_APECASADA_VIUDADE = 2;
   public static final int BS_APECASADA_AMBOSAPELLIDOS = 3;
   public static final int BS_APECASADA_PRIMERAPELLIDO = 4;
   public static final int BS_APECASADA_SEGUNDOAPELLIDO = 5;
   public static final int BS_COD_SEXO_MASCULINO = 1;
   public static final int BS_COD_SEXO_FEMENINO = 2;
   public static final int BS_ESTADO_CIVIL_CASADO = 2;
   public static final int BS_ESTADO_CIVIL_VIUDO = 5;

   /**
    * Gender is held as the Strings "M" and "F", while BS_COD_SEXO_* holds the ints 1 and 2.
    */
   public static final String BS_COD_GENERO_MASCULINO = "M";
   public static final String BS_COD_GENERO_FEMENINO = "F";
   public static final int BS_NACIONALIDAD_SALVADORENA = 9300;

   /**
    * BS_PERSONA_NATURAL is an Integer, unlike its int neighbours, so it cannot serve as a case
    * label.
    */
   public static final Integer BS_PERSONA_NATURAL = 1;

   // Modulo de Gestion de Cobros.
   public static final Integer GC_PAGO_DIFERENTE_CUOTA = 4;
   public static final Integer GC_PAGO_CUOTA_EXACTA = 1;
   public static final Integer GC_PAGO_MAYOR_CUOTA = 3;
   public static final Integer GC_CODIGO_TIPO_DOCUMENTO = 99;
   public static final String GC_ESTADO_COLECTOR_PENDIENTE = "PEN";
   public static final Integer GC_CODIGO_TIPO_CORRELATIVO = 14;
   public static final Integer GP_COLECTOR_FISDL = 502;
   public static final Integer GP_COLECTOR_FISDL_INDEMNIZATORIO = 504;
   public static final String GP_INGRESO = "I";
   public static final String GP_PAGO = "P";
   public static final Integer GP_PAGO_CUOTA_EXACTA = 1;
   public static final Integer GP_PAGO_MAYOR_CUOTA = 3;
   public static final Integer GP_PAGO_DIFERENTE_CUOTA = 4;
   public static final Integer GP_CODIGO_TIPO_DOCUMENTO = 99;
   public static final Integer GP_CODIGO_TIPO_CORRELATIVO = 14;
   public static final String GP_ESTADO_COLECTOR_PENDIENTE = "PEN";

   // cd constantes
   public static final Integer CAUSAL_REVERSA_RET_ORIGINAL = 900;
   public static final Integer CAUSAL_RETIRO_EFECTIVO = 410;
   /**
    * CD_COMPROBANTE_INGRESO is 15, while CD_COMPROBANTE_EGRESO below is 14.
    */
   public static final Integer CD_COMPROBANTE_INGRESO = 15;
   public static final Integer CD_COMPROBANTE_ESTADO_ACTIVO = 1;
   public static final Integer CD_COMPROBANTE_ESTADO_REVERSADO = 2;
   public static final Integer CD_ESTADO_CAPTADO = 1;
   public static final Integer CD_ESTADO_RETENIDO = 2;
   public static final Integer CD_ESTADO_DEPOSITADO = 3;
   public static final Integer UIF_USADO = 2;
   /**
    * The cancellation codes are paired differently in the two sets. CD_CANCELACION_VENCIMIENTO is
    * 1 and CD_CANCELACION_ANTICIPADA is 4, while the CD_COMPROBANTE_ versions are 2 and 1, so the
    * two sets must not be mixed.
    */
   public static final Integer CD_CANCELACION_VENCIMIENTO = 1;
   public static final Integer CD_COMPROBANTE_CANCELACION_ANTICIPADA = 1;
   public static final Integer CD_CANCELACION_ANTICIPADA = 4;
   public static final Integer CD_COMPROBANTE_CANCELACION_VENCIMIENTO = 2;
   public static final Integer CD_ESTADO_VENCIDO = 4;
   public static final Integer CD_ESTADO_CANCELADO = 6;

   // egresos
   public final static Integer CD_CUPON_ESTADO_ANULADO = 5;
   public final static Integer CD_CUPON_ESTADO_DEPOSITADO = 3;
   public final static Integer CD_COMPROBANTE_EGRESO = 14;
   /**
    * Here 0 is a valid receipt state, next to ACTIVO (1) and REVERSADO (2).
    */
   public static final Integer CD_COMPROBANTE_ESTADO_IMPRESO = 0;
   public static final Integer CD_CUPON_ESTADO_VENCIDO = 4;
   public static final Integer CD_CUPON_ESTADO_COBRADO = 6;
   public static final Integer CD_COMPROBANTE_CANCELACION_CUPON = 4;
   public static final Integer CD_CERTIFICADO_RESTRICCION_PIGNORADO =3;
   /**
    * CONCEPTO_CD fills the 4 that is missing from the CONCEPTO group at the top.
    */
   public static final Integer CONCEPTO_CD = 4;


   public static final Integer PP_CAUSAL_GASTOS_AJENOS = 487;

   public static final Integer PP_CAUSAL_GASTOS_COVID = 385;

   public static final String ISPEC_PP215 = "PP215";
   public static final String ISPEC_PP216 = "PP216";

   /**
    * PP_COD_TASA_REFERENCIA is 10, while TRANSF_COD_TASA_REF is 50.
    */
   public static final Integer PP_COD_TASA_REFERENCIA = 10;

   //CONSTANTES NOTAS
   public static final Integer CAUSAL_NOTA_CREDITO_CC = 13;
   public static final Integer CAUSAL_NOTA_CREDITO_AH = 23;
   public static final Integer CAUSAL_NOTA_DEBITO_CC = 513;
   public static final Integer CAUSAL_NOTA_DEBITO_AH = 522;
   public static final Integer CC_SIN_RESTRICCIONES_NOTA_DEBITO = 1;
   public static final Integer CC_RESTRICCION_POR_PROCESO_AUTORIZACION = 4;
   public static final Integer CC_UNA_CIRCULARIDAD = 2;
   public static final Integer AH_SIN_RESTRICCIONES_NOTA_DEBITO = 1;
   public static final Integer AH_SIN_RESTRICCIONES_NOTA_CREDITO = 1;
   public static final Integer AH_AHORRO_PROGRAMADO = 2;

   //forma de pago
   public static final Integer CAUSAL_704 = 704;
   public static final Integer CAUSAL_705 = 705;
   public static final Integer CAUSAL_601 = 601;
   public static final Integer CAUSAL_671 = 671;
   public static final Integer CAUSAL_669 = 669;
   public static final Integer CAUSAL_583 = 583;
   public static final Integer CAUSAL_584 = 584;
   public static final Integer CAUSAL_586 = 586;
   public static final Integer CAUSAL_587 = 587;
   public static final Integer CAUSAL_589 = 589;
   public static final Integer CAUSAL_611 = 611;
   public static final Integer CAUSAL_614 = 614;
   public static final Integer CAUSAL_567 = 567;
   public static final Integer CAUSAL_569 = 569;
   public static final Integer CAUSAL_753 = 753;
   public static final Integer CAUSAL_754 = 754;
   public static final Integer CAUSAL_627 = 627;
   public static final Integer CAUSAL_632 = 632;
   public static final Integer CAUSAL_759 = 759;

   //PAGOS DE COMISIONES POR VENTA DE TERRENO
   public static final Integer PAGO_COMISION_FACTURA = 6;
   public static final Integer PAGO_COMISION_CREDITO_FISCAL = 1;
   //TIPOS DE LIBRO COMPROBANTE
   public static final Integer LIBRO_COMPROBANTE_COMPRAS = 1;
   public static final Integer LIBRO_COMPROBANTE_CREDITO_FISCAL = 2;
   public static final Integer LIBRO_COMPROBANTE_FACTURA = 3;
   //NOTA DE DEBITO CC
   public static final Integer CAUSAL_RETIRO_TRANSFER = 716;

   public static final Integer ESTADO_ANULADO_FOLIO = 3;

   /**
    * The document types run contiguously from 1 to 7, with no gaps or repeats within this group.
    */
   public static final Integer CREDITO_FISCAL = 1;
   public static final Integer RETENCION = 2;
   public static final Integer IMPORTACION = 3;
   public static final Integer NOTA_CREDITO = 4;
   public static final Integer NOTA_DEBITO = 5;
   public static final Integer FACTURA = 6;
   public static final Integer EXPORTACION = 7;



}
